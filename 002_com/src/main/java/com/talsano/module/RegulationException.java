/*
 * Checked exception whose constructors store the message and also pass it to Logging's putMethod.
 */
package com.talsano.module;

import com.talsano.win.Logging;

public class RegulationException extends Exception {
	public RegulationException() {
		this(null);
	}

	public RegulationException(String message) {
		super(message);
		Logging.getInstance().putMethod(this, "RegulationException", message);
	}
}
