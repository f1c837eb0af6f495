package com.talsano.module.connection;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Super class for I2C
 */
public abstract class I2CDevice {

	/**
	 * Constructor
	 */
	I2CDevice() {
	}

	/**
	 * Get Output stream
	 * @return OutputStream
	 */
	public abstract OutputStream getOutputStream();

	/**
	 * Get Input stream
	 * @return InputStream
	 */
	public abstract InputStream getInputStream();
}
