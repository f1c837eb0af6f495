/*
 * Checked USSD exception that logs each time it is constructed.
 */
package com.talsano.module.net;

import com.talsano.win.Logging;

public class USSDServiceException extends Exception {

	public USSDServiceException() {
		// Creates the exception with a null message.
		this(null);
	}

	public USSDServiceException(String message) {
		super(message);
		Logging.getInstance().putMethod(this, "USSDServiceException");
	}

}
