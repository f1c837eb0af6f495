/*
 * Builds one connection object per hardware type from the settings held by ConnectionProperties,
 * all at construction time. The constructor runs the five initializers in a fixed order. Each one
 * clears its slot in the connection array and reads its settings. When the settings are non-empty,
 * it stores a new connection and appends its type constant to a shared list. That list becomes the
 * available array, so its order follows the initializer order (A/D, GPIO, serial, I2C, SPI), not
 * the numeric order of the constants.
 */
package com.talsano.module.connection;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for Connection manager
 */
public abstract class ConnectionManager {
	/**
	 * These constants double as indexes into the connection array, which is sized
	 * CONNECTION_TYPE_SPI + 1, so a new type must stay within that bound or the bound must move.
	 */
	public static final int CONNECTION_TYPE_ADCONVERTER 	= 0;
	public static final int CONNECTION_TYPE_GPIO			= 1;
	public static final int CONNECTION_TYPE_I2C				= 2;
	public static final int CONNECTION_TYPE_SERIAL			= 3;
	public static final int CONNECTION_TYPE_SPI				= 4;

	/** Interface of Connection List **/
	private Connectable[] connection = new Connectable[CONNECTION_TYPE_SPI + 1];

	/** The list which support by Connection Manager **/
	private int[] available = null;

	/**
	 * Constructor
	 */
	ConnectionManager() {
		List<Integer> connectionList = new ArrayList<Integer>();

		initializeADConverter(connectionList);
		initializeGpio(connectionList);
		initializeSerial(connectionList);
		initializeI2C(connectionList);
		initializeSpi(connectionList);

		// When no type has settings, available stays null; getAvailableConnections turns that into
		// an empty array.
		if (!connectionList.isEmpty()) {
			available = new int[connectionList.size()];
			for (int i = 0; i < available.length; i++) {
				available[i] = connectionList.get(i).intValue();
			}
		}
	}

	/**
	 * Initialize A/D Converter
	 * @param list
	 */
	private void initializeADConverter(List<Integer> list) {
		List<ADChannel> elements;

		connection[CONNECTION_TYPE_ADCONVERTER] = null;
		elements = ConnectionProperties.getInstance().getADChannelList();
		if (elements == null || elements.isEmpty()) {
			return;
		}
		connection[CONNECTION_TYPE_ADCONVERTER] = new ADConverter(elements);
		list.add(CONNECTION_TYPE_ADCONVERTER);
	}

	/**
	 * Initialize GPIO
	 * @param list
	 */
	private void initializeGpio(List<Integer> list) {
		List<Integer> inElements;
		List<Integer> outElements;

		connection[CONNECTION_TYPE_GPIO] = null;
		inElements = ConnectionProperties.getInstance().getGPIOInPortList();
		outElements = ConnectionProperties.getInstance().getGPIOOutPortList();
		// GPIO is enabled when either port list has entries; the ConnectionProperties constructor
		// creates both lists, so no null check is made here.
		if (inElements.isEmpty() && outElements.isEmpty()) {
			return;
		}
		connection[CONNECTION_TYPE_GPIO] = new GPIOConnection(inElements, outElements);
		list.add(CONNECTION_TYPE_GPIO);
	}

	/**
	 * Initialize Serial
	 * @param list
	 */
	private void initializeSerial(List<Integer> list) {
		List<SerialSpec> elements;

		connection[CONNECTION_TYPE_SERIAL] = null;
		elements = ConnectionProperties.getInstance().getSerialSpec();
		if (elements == null || elements.isEmpty()) {
			return;
		}
		connection[CONNECTION_TYPE_SERIAL] = new SerialConnection(elements);
		list.add(CONNECTION_TYPE_SERIAL);
	}

	/**
	 * Initialize I2C
	 * @param list
	 */
	private void initializeI2C(List<Integer> list) {
		List<I2CSpec> elements;

		connection[CONNECTION_TYPE_I2C] = null;
		elements = ConnectionProperties.getInstance().getI2CSpec();
		if (elements == null || elements.isEmpty()) {
			return;
		}
		connection[CONNECTION_TYPE_I2C] = new I2CConnection(elements);
		list.add(CONNECTION_TYPE_I2C);
	}

	/**
	 * Initialize SPI
	 * @param list
	 */
	private void initializeSpi(List<Integer> list) {
		List<SPISpec> elements;

		connection[CONNECTION_TYPE_SPI] = null;
		elements = ConnectionProperties.getInstance().getSPISpecList();
		if (elements == null || elements.isEmpty()) {
			return;
		}
		connection[CONNECTION_TYPE_SPI] = new SPIConnection(elements);
		list.add(CONNECTION_TYPE_SPI);
	}

	/**
	 * Get Available connection list
	 * @return Connection list
	 */
	public int[] getAvailableConnections() {
		// Returns a copy so callers cannot change available; with only A/D and SPI configured it
		// returns {0, 4}.
		final int [] retVal = new int[available == null ? 0 : available.length];

		for (int i = 0; i < retVal.length; i++) {
			retVal[i] = available[i];
		}

		return retVal;
	}

	/**
	 * Get type connection
	 * @param type
	 * @return Connection of the type
	 */
	public Connectable getConnection(final int type) {
		// The range check comes first so the array index stays in bounds; a type in range whose
		// slot stayed null, such as serial with no spec read, fails the same way.
		if (type < 0 || type > CONNECTION_TYPE_SPI) {
			throw new IllegalArgumentException("type is invalid.");
		}

		if (connection[type] == null) {
			throw new IllegalArgumentException("type is invalid.");
		}

		return connection[type];
	}
}
