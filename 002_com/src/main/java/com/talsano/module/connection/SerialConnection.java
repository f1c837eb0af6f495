package com.talsano.module.connection;

import com.talsano.win.Logging;

import java.util.ArrayList;
import java.util.List;

/**
 * The class to open connections for the UART/USB serial ports.
 * The Serial of a port is got by getSerial() with one of the SerialSpec got by getSerialSpec().
 */
public class SerialConnection implements Connectable {
	/** Serial port information **/
	private List<SerialSpec> specList;
	/** One Serial per entry of specList, created on first request **/
	private Serial[] serial;

	/**
	 * Constructor
	 * An application cannot create this class directly.
	 * @param list Serial port information list
	 */
	SerialConnection(List<SerialSpec> list) {
		specList = list;
		serial = new Serial[specList.size()];
	}

	/**
	 * Get the information about the serial ports
	 * @return A copy of the list of serial port information
	 */
	public List<SerialSpec> getSerialSpec() {
		Logging.getInstance().putMethod(this, "getSerialSpec");
		// The list is copied; the SerialSpec objects themselves are shared, so they identify the
		// ports in getSerial.
		List<SerialSpec> list = new ArrayList<SerialSpec>();
		for (int i = 0; i < specList.size(); i++) {
			list.add(specList.get(i));
		}
		return list;
	}

	/**
	 * Get the serial port of a spec
	 * @param spec One of the entries got by getSerialSpec()
	 * @return Serial port; the same instance on every call for the same spec
	 * @throws NullPointerException spec is null
	 * @throws IllegalArgumentException spec is not one of this connection's
	 * @throws ConnectionException
	 */
	public synchronized Serial getSerial(SerialSpec spec) throws ConnectionException {
		Logging.getInstance().putMethod(this, "getSerial");
		if (spec == null) {
			throw new NullPointerException();
		}

		if (ConnectionProperties.getInstance().getConnectionException()) {
			throw new ConnectionException(ConnectionProperties.getInstance().getConnectionExceptionMessage());
		}

		int i = specList.indexOf(spec);
		if (i < 0) {
			throw new IllegalArgumentException("spec is invalid.");
		}
		if (serial[i] == null) {
			serial[i] = new Serial(spec);
		}
		return serial[i];
	}
}
