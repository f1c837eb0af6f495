package com.talsano.win;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Settings of the emulator itself, read once from system.pro: the terminal's COM name, the logging
 * switch and the log file. Logging asks for them on every record, so this class never logs and never
 * fails: a missing or unreadable file, or a missing key, leaves the default.
 */
public class SystemProperties {

	private static SystemProperties instanceSystemProperties = null;

	private static String filename = "/nano/properties/system.pro";

	/** COM name of the terminal port, matched against the UARTnn/USBnn values of connection.pro */
	private String terminalPort = "COM8";
	/** Logging on/off */
	private boolean logging = false;
	/** Log file, truncated when logging starts */
	private String logPath = "/nano/log/nano.log";

	public synchronized static SystemProperties getInstance() {
		if (instanceSystemProperties == null) {
			instanceSystemProperties = new SystemProperties();
		}
		return instanceSystemProperties;
	}

	private SystemProperties() {
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(filename);
			SDKProperties property = new SDKProperties();
			property.load(stream);

			terminalPort = property.getProperty("TERMINALPORT", terminalPort).trim();
			logging = Boolean.valueOf(property.getProperty("LOGGING", "FALSE").trim()).booleanValue();
			logPath = property.getProperty("LOGPATH", logPath).trim();
		} catch (IOException e) {
			// No file: the defaults stay.
		} catch (RuntimeException e) {
			// A malformed line: the values read so far stay, the rest keep their defaults.
		}
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
		}
	}

	public String getTerminalPort() {
		return terminalPort;
	}

	public boolean getLogging() {
		return logging;
	}

	public String getLogPath() {
		return logPath;
	}
}
