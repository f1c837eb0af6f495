package com.talsano.module.connection;

import com.talsano.win.Logging;

import java.util.List;

/**
 * Class for I2C information
 */
public final class I2CSpec {
	/** Master mode **/
	public static final int MODE_MASTER					= 0x01;
	/** Slave mode **/
	public static final int MODE_SLAVE					= 0x02;
	/** 7 bit length of slave address **/
	public static final int SLAVE_ADDRESS_SIZE_7BIT		= 7;
	/** 10 bit length of slave address **/
	public static final int SLAVE_ADDRESS_SIZE_10BIT	= 10;

	/** Name of the device **/
	private String deviceName;
	/** Slave address length list **/
	private List<Integer> addressSizeList;
	/** Speed list **/
	private List<Long> speedList;
	/** Communication mode **/
	private int commMode;

	/**
	 * Constructor
	 * @param deviceName
	 * @param addrList
	 * @param commMode
	 * @param speedList
	 */
	I2CSpec(String deviceName, List<Integer> addrList, int commMode, List<Long> speedList) {
		// Lists are stored by reference, so the getters return the same lists that
		// ConnectionProperties built.
		this.deviceName = deviceName;
		this.addressSizeList = addrList;
		this.speedList = speedList;
		// commMode is a bit set of MODE_MASTER and MODE_SLAVE; 0x03 means both, and I2CConnection
		// tests each bit separately.
		this.commMode = commMode;
	}

	/**
	 * Get Device name
	 * @return Device name
	 */
	public String getDeviceName() {
		Logging.getInstance().putMethod(this, "getDeviceName");
		return deviceName;
	}

	/**
	 * Get address size
	 * @return Address size list
	 */
	public List<Integer> getAddressSizeList() {
		// Entries are SLAVE_ADDRESS_SIZE_7BIT or SLAVE_ADDRESS_SIZE_10BIT, the only sizes the
		// loader adds.
		Logging.getInstance().putMethod(this, "getAddressSizeList");
		return addressSizeList;
	}

	/**
	 * Get mode
	 * @return Communication mode
	 */
	public int getCommMode() {
		Logging.getInstance().putMethod(this, "getCommMode");
		return commMode;
	}

	/**
	 * Get Speed
	 * @return Speed list
	 */
	public List<Long> getCommSpeedList() {
		Logging.getInstance().putMethod(this, "getCommSpeedList");
		return speedList;
	}
}
