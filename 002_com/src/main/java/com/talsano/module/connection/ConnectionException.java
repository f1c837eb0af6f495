package com.talsano.module.connection;

import com.talsano.win.Logging;

/**
 * Class for Connection exceptions
 *
 */
public class ConnectionException
extends Exception {
	/**
	 * Constructor
	 */
	public ConnectionException() {
		// Delegates so the no-argument form is logged too, with a null message.
		this(null);
	}

	/**
	 * Constructor
	 * @param message Error message
	 */
	public ConnectionException(String message) {
		super(message);
		// Every construction is logged, whether or not the exception is later thrown.
		Logging.getInstance().putMethod(this, "ConnectionException", message);
	}
}
