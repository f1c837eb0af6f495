/*
 * Holds one serial device's allowed speeds, device name and port name, set once in the
 * package-private constructor and read by Serial.
 */
package com.talsano.module.connection;

import com.talsano.util.ArrayListEx;
import com.talsano.win.Logging;

import java.util.List;

public final class SerialSpec {
	
	private List<Long> speedList;
	private String name;
	private String comName;
	
	SerialSpec(List<Long> speedList, String name, String comName) {
		this.name = name;
		this.speedList = speedList;
		this.comName = comName;
	}
	
	public List<Long> getCommSpeedList()
	{
		Logging.getInstance().putMethod(this, "getCommSpeedList");
      // Builds a new ArrayListEx from the stored list on every call, so Serial's speed loop builds
      // one per access.
      return new ArrayListEx<Long>(this.speedList);
	}
	
	public String getDeviceName() {
		Logging.getInstance().putMethod(this, "getDeviceName");
		return this.name;
	}
	
	String getComName() {
		Logging.getInstance().putMethod(this, "getComName");
		return this.comName;
	}
}
