package com.talsano.module.connection;

/**
 * Interface for GPIO listener
 *
 */
public interface GPIOListener {
	/**
	 * Change status event
	 * @param port
	 * @param flag
	 */
	void onChangedStatus(int port, boolean flag);
}
