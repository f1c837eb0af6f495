package com.talsano.module.connection;

import com.talsano.win.SDKProperties;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Settings of connection module with a property file
 *
 */
public class ConnectionProperties {
	// Instance of the ConnectionProperties class
	private static ConnectionProperties connectionPropertiesInstance = null;

	// A file name of connection.pro
	private static String filename = "/nano/properties/connection.pro";

	/** List of the UART/USB port information **/
    private static List<SerialSpec> serialSpecList;
    /** List of enabled serial ports **/
    private static List<String> enableSerialList;

    /** I2C information **/
    private static List<I2CSpec> i2cSpecList;
    /** I2C output port **/
    private static String i2cOutputFile;
    /** I2C input port **/
    private static String i2cInputFile;
    /** List of I2C slave addresses **/
    private static List<Integer> i2cSlaveAddressList;

    /** A/D converter **/
    private static List<ADChannel> adChannelList;

    /** GPIO in port **/
	private static List<Integer> gpioInPortList;
	/** GPIO out port **/
	private static List<Integer> gpioOutPortList;

	/** SPI information **/
	private static List<SPISpec> spiSpecList;
	/** SPI output port **/
	private static String spiOutputFile;
	/** SPI input port **/
	private static String spiInputFile;
	/** SPI Max delay **/
	private static long spiMaxDelay = 1000 * 1000;

	/**
	 * Connection failure flag checked by getAD and the I2C getters before they act; its message
	 * becomes the ConnectionException text.
	 */
	private boolean connectionException;
	private String connectionExceptionMessage;

	private boolean ioException;
	private String ioExceptionMessage;

	/**
	 * Constructor
	 */
	private ConnectionProperties() {
		connectionException = false;
		ioException = false;

		// The lists are static but created here; getInstance builds only one instance, so they are
		// filled once.
		serialSpecList = new ArrayList<SerialSpec>();
	    enableSerialList = new ArrayList<String>();
	    i2cSpecList = new ArrayList<I2CSpec>();
	    i2cSlaveAddressList = new ArrayList<Integer>();
	    adChannelList = new ArrayList<ADChannel>();
	    gpioInPortList = new ArrayList<Integer>();
	    gpioOutPortList = new ArrayList<Integer>();
		spiSpecList = new ArrayList<SPISpec>();

	    // UART ports are read before USB, so serialSpecList holds all UART entries first. An
	    // IOException from any step skips the remaining steps, leaving their lists empty.
	    try {
			GetSerialSpecProc("UART");
			GetSerialSpecProc("USB");
			GetEnableSerialList();
			loadProperties();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * Create a singleton object
	 */
	public synchronized static ConnectionProperties getInstance() {
		// The method is synchronized, so concurrent first calls still create only one instance.
		if (connectionPropertiesInstance == null) {
			connectionPropertiesInstance = new ConnectionProperties();
		}
		return connectionPropertiesInstance;
	}

    /**
     * Get information on the serial port
     * @return Serial port information
     */
	public List<SerialSpec> getSerialSpec() {
		return serialSpecList;
	}

    /**
     * Get the list of enabled serial ports
     * @return Settings information
     */
    public List<String> getEnableSerialList() {
    	return enableSerialList;
    }

    /**
     * Get information on the I2C port
     * @return I2C port information
     */
	public List<I2CSpec> getI2CSpec() {
		return i2cSpecList;
	}

    /**
     * Get information on the I2C input port
     * @return I2C input port information
     */
	public String getI2CInputFile() {
		return i2cInputFile;
	}

    /**
     * Get information on the I2C output port
     * @return I2C output port information
     */
	public String getI2COutputFile() {
		return i2cOutputFile;
	}

    /**
     * Get information on the I2C slave addresses
     * @return I2C slave addresses information
     */
	public List<Integer> getI2CSlaveAddressList() {
		return i2cSlaveAddressList;
	}

    /**
     * Get information on the A/D converter channel
     * @return A/D converter channel information
     */
	public List<ADChannel> getADChannelList() {
		return adChannelList;
	}

    /**
     * Get information on the GPIO in port
     * @return GPIO in port information
     */
	public List<Integer> getGPIOInPortList() {
		return gpioInPortList;
	}

    /**
     * Get information on the GPIO out port
     * @return GPIO out port information
     */
	public List<Integer> getGPIOOutPortList() {
		return gpioOutPortList;
	}

    /**
     * Get information on the SPI port
     * @return SPI port information
     */
	public List<SPISpec> getSPISpecList() {
		return spiSpecList;
	}

    /**
     * Get information on the SPI output port
     * @return SPI output port information
     */
	public String getSPIOutputFile() {
		return spiOutputFile;
	}

    /**
     * Get information on the SPI input port
     * @return SPI input port information
     */
	public String getSPIInputFile() {
		return spiInputFile;
	}

	public long getSPIMaxDelay() {
		return spiMaxDelay;
	}

	public void setConnectionException(boolean flag, String message) {
		connectionException = flag;
		connectionExceptionMessage = message;
	}

	public boolean getConnectionException() {
		return connectionException;
	}

	public String getConnectionExceptionMessage() {
		return connectionExceptionMessage;
	}

	public void setIOExcepton(boolean flag, String message) {
		ioException = flag;
		ioExceptionMessage = message;
	}

	public boolean getIOException() {
		return ioException;
	}

	public String getIOExceptionMessage() {
		return ioExceptionMessage;
	}

    /**
     * Load the list of enabled serial ports
     * @throws IOException 
     */
	private void GetEnableSerialList() throws IOException {
		FileInputStream in;
		try {
			in = new FileInputStream(filename);
		} catch (FileNotFoundException e) {
			throw e;
		}
	    SDKProperties props = new SDKProperties();
	    try {
	    	props.load(in);
	    } finally {
	    	in.close();
	    }
	    // The default "" gives an empty list when ENABLESERIAL is absent; tokens are kept as
	    // written, including duplicates.
	    String list = props.getProperty("ENABLESERIAL", "");

	    if (list != null) {
	    	StringTokenizer st = new StringTokenizer(list, ",");
	    	while (st.hasMoreTokens()) {
	    		final String use = st.nextToken();
	    		enableSerialList.add(use);
	    	}
	    }
	}

	/**
	 * USB is searched before UART, so a terminal listed under both returns the USB port. Returns
	 * null if no port matches or the file cannot be read.
	 */
	public String getTerminalPort(String terminal) {
		String port = null;
		try {
			port = getTerminalPortInternal("USB", terminal);
			if (port != null) {
				return port;
			}
			port = getTerminalPortInternal("UART", terminal);
		} catch (IOException e) {
			port = null;
		}
		return port;
	}

	private String getTerminalPortInternal(String preString, String terminal) throws IOException {
		FileInputStream in;
		try {
			in = new FileInputStream(filename);
		} catch (FileNotFoundException e) {
			throw e;
		}
		SDKProperties props = new SDKProperties();
	    try {
	    	props.load(in);
	    } finally {
	    	in.close();
	    }

	    String port = null;
	    // Port keys are the prefix plus two digits, "USB00" through "USB99", so 100 candidates per
	    // prefix; the first match in that order wins.
	    for (int i = 0; i < 10; i++) {
	    	for (int j = 0; j < 10; j++) {
				port = preString + String.valueOf(i) + String.valueOf(j);
	    		String work = props.getProperty(port);
	    		if (work != null) {
	    			if (work.equals(terminal)) {
	    				return port;
	    			}
	    		}
	    	}
	    }
	    return null;
	}
	/**
	 *<code>preString</code> Specified in the port. (Example: UART)
	 * Get port that corresponds to the connection information.
	 * @throws IOException 
	 */
	private void GetSerialSpecProc(String preString) throws IOException {
		FileInputStream in;
		try {
			in = new FileInputStream(filename);
		} catch (FileNotFoundException e) {
			throw e;
		}
		SDKProperties props = new SDKProperties();
	    try {
	    	props.load(in);
	    } finally {
	    	in.close();
	    }

	    // Scans prefix00 to prefix99; every key present becomes a SerialSpec, in key order.
	    for (int i = 0; i < 10; i++) {
	    	for (int j = 0; j < 10; j++) {
				String port = preString + String.valueOf(i) + String.valueOf(j);
	    		String tname = props.getProperty(port);
	    		if (tname == null)
	    			continue; // port unusable

	    		List<Long> commSpecifications = new ArrayList<Long>();
	    		commSpecifications.clear();
	    		// Optional companion key; for example UART03SPEC=1,2 gives [1, 2], and no key
	    		// gives an empty list. Each token is parsed as int and then widened to long, so it
	    		// must fit in an int.
	    		String commSpecs = props.getProperty(preString + String.valueOf(i) + String.valueOf(j) + "SPEC");
	    		if (commSpecs != null) {
	    			StringTokenizer st = new StringTokenizer(commSpecs, ",");
	    			while (st.hasMoreTokens()) {
	    				final String use = st.nextToken();
	    				commSpecifications.add((long)Integer.parseInt(use));
	    			}
	    		}
	    		SerialSpec ss = new SerialSpec(commSpecifications, port, tname);
	    		serialSpecList.add(ss);
	    	}
	    }
	    return;
	}

	/**
	 * Loads the connection.pro property file.
	 */
	private void loadProperties() throws IOException {
		FileInputStream in;
		try {
			in = new FileInputStream(filename);
		} catch (FileNotFoundException e) {
			// Here a missing file returns without error, leaving every list below at its default.
			return;
		}
		SDKProperties props = new SDKProperties();
	    try {
	    	props.load(in);
	    } finally {
	    	in.close();
	    }

	    String deviceName = props.getProperty("I2CDEVICENAME");

	    String workAddr = props.getProperty("I2CMODE", "");
	    // Tokens other than MASTER and SLAVE are ignored; "MASTER,SLAVE" gives mode 0x03.
	    final StringTokenizer stMode = new StringTokenizer(workAddr, ",");
	    int mode = 0;
	    while (stMode.hasMoreTokens()) {
	    	final String use = stMode.nextToken();
	    	if (use.equals("MASTER")) {
	    		mode |= I2CSpec.MODE_MASTER;
	    	} else if (use.equals("SLAVE")) {
	    		mode |= I2CSpec.MODE_SLAVE;
	    	}
	    }
	    List<Integer> i2cSlaveAddressSize = new ArrayList<Integer>();

	    workAddr = props.getProperty("I2CADDRESSSIZE", "");
	    final StringTokenizer st = new StringTokenizer(workAddr, ",");
	    while (st.hasMoreTokens()) {
	    	final String use = st.nextToken();
	    	// Only "7" and "10" are recognised; any other size token is dropped.
	    	if (use.equals("7")) {
	    		i2cSlaveAddressSize.add(I2CSpec.SLAVE_ADDRESS_SIZE_7BIT);
	    	} else if (use.equals("10")) {
	    		i2cSlaveAddressSize.add(I2CSpec.SLAVE_ADDRESS_SIZE_10BIT);
	    	}
	    }

	    List<Long> i2cCommSpeed = new ArrayList<Long>();

	    workAddr = props.getProperty("I2CSPEED", "");
	    final StringTokenizer stSpeed = new StringTokenizer(workAddr, ",");
	    while (stSpeed.hasMoreTokens()) {
	    	final long speed = Long.valueOf(stSpeed.nextToken()).longValue();
	    	i2cCommSpeed.add(speed);
	    }

		// I2C is configured only when the device name, a mode, an address size and a speed are all
		// present; otherwise i2cSpecList stays empty and ConnectionManager leaves I2C unavailable.
		if (deviceName != null && i2cSlaveAddressSize.size() != 0 && mode != 0 && i2cCommSpeed.size() != 0) {
			I2CSpec i2cSpec = new I2CSpec(deviceName, i2cSlaveAddressSize, mode, i2cCommSpeed);
			i2cSpecList.add(i2cSpec);
		}

	    i2cOutputFile = props.getProperty("I2COUTPUT", null);
	    i2cInputFile = props.getProperty("I2CINPUT", null);

	    workAddr = props.getProperty("I2CSLAVEADDR");
	    if (workAddr != null) {
	    	final StringTokenizer addrs = new StringTokenizer(workAddr, ",");
	    	while (addrs.hasMoreTokens()) {
	    		final String use = addrs.nextToken();
	    		// Each token must be a decimal integer, as Integer.valueOf parses base 10.
	    		i2cSlaveAddressList.add(Integer.valueOf(use));
	    	}
	    }

	    // Channels are read from AD0 upward and stop at the first missing key, so AD0, AD1, AD3
	    // gives two channels; at most AD0 to AD9 are read.
	    for (int i = 0; i < 10; i++) {
		    String ad = props.getProperty("AD" + String.valueOf(i));
		    if (ad == null) {
		    	break;
		    }

		    // The format is "name,resolution"; for example "VIN,10" gives channel VIN with
		    // resolution 10. Entries without a second token are skipped, and extra tokens are
		    // ignored.
		    final StringTokenizer st1 = new StringTokenizer(ad, ",");
		    if (st1.hasMoreTokens()) {
		    	final String use = st1.nextToken();
				if (st1.hasMoreTokens()) {
					final String res = st1.nextToken();
					final ADChannel adChannel = new ADChannel(use, Integer.valueOf(res).intValue());
					adChannelList.add(adChannel);
				}
			}
	    }

	    workAddr = props.getProperty("GPIOINPORT", "");
	    final StringTokenizer st2 = new StringTokenizer(workAddr, ",");
		while (st2.hasMoreTokens()) {
			final String work = st2.nextToken();
    		// Non-numeric port tokens are skipped instead of failing the load.
    		try {
    			gpioInPortList.add(Integer.valueOf(work));
    		} catch (NumberFormatException e) {
    			continue;
    		}
		}

		workAddr = props.getProperty("GPIOOUTPORT", "");
		final StringTokenizer st3 = new StringTokenizer(workAddr, ",");
		while (st3.hasMoreTokens()) {
			final String work = st3.nextToken();
    		try {
    			gpioOutPortList.add(Integer.valueOf(work));
    		} catch (NumberFormatException e) {
    			continue;
    		}
		}

		List<Long> spiSpeedList = new ArrayList<Long>();

		workAddr = props.getProperty("SPIMODE", "");
	    final StringTokenizer stMode1 = new StringTokenizer(workAddr, ",");
	    // mode is reused for SPI with the same bit values as I2CSpec.MODE_MASTER and MODE_SLAVE.
	    mode = 0;
	    while (stMode1.hasMoreTokens()) {
	    	final String use = stMode1.nextToken();
	    	if (use.equals("MASTER")) {
	    		mode |= 1;	// master mode
	    	} else if (use.equals("SLAVE")) {
	    		mode |= 2;	// slave mode
	    	}
	    }

	    workAddr = props.getProperty("SPISPEED", "");
	    final StringTokenizer stSpeed1 = new StringTokenizer(workAddr, ",");
	    while (stSpeed1.hasMoreTokens()) {
	    	final long speed = Long.valueOf(stSpeed1.nextToken()).longValue();
	    	spiSpeedList.add(speed);
	    }

		// SPI is configured only with a mode and at least one speed.
		if (mode != 0 && spiSpeedList.size() != 0) {
			SPISpec spiSpec = new SPISpec(mode, spiSpeedList, 0);
			spiSpecList.add(spiSpec);
		}

		spiOutputFile = props.getProperty("SPIOUTPUT");
		spiInputFile = props.getProperty("SPIINPUT");

		// Replaces the default of 1000 * 1000 = 1,000,000 when SPIMAXDELAY is present; it must be
		// numeric, or Long.parseLong throws.
		spiMaxDelay = Long.parseLong(props.getProperty("SPIMAXDELAY", String.valueOf(spiMaxDelay)));
	}
}
