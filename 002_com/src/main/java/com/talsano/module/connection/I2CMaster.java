package com.talsano.module.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Access class for I2C (master)
 */
public class I2CMaster extends I2CDevice {

	/**
	 * Constructor
	 */
	I2CMaster() {
	}

	/**
	 * Start communication I2C
	 */
	public void start() {
	 }

	/**
	 * Stop communication I2C
	 */
	public void stop() {
	}

	/**
	 * Set master side of transmission rate
	 * @param speed Speed
	 */
	public void setCommSpeed(long speed) {
	}

	/**
	 * Get output stream
	 */
	public OutputStream getOutputStream() {
		// I2CConnection hands out I2CMasterImpl objects; streams and combined transfers come from
		// those, not from this base class.
		return null;
	}

	/**
	 * Get input stream
	 */
	public InputStream getInputStream() {
		return null;
	}

	/**
	 * Send and receive data in a continuous manner by specifying the repeated start condition.
	 * @param writeData
	 * @param readLength
	 * @return Received data
	 */
	public byte[] sendCombinedFormat(byte[] writeData, int readLength) throws IOException {
		return null;
	}
}
