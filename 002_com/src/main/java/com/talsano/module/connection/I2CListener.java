package com.talsano.module.connection;

/**
 * Interface for I2C listener
 */
public interface I2CListener {
	/**
	 * Set up reading method from slave side
	 * @param slave
	 */
	void onReceived(I2CDevice slave);
}
