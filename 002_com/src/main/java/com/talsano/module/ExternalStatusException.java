package com.talsano.module;

import com.talsano.win.Logging;

/**
 * Thrown when the device status does not allow the call, e.g. without a UIM. The status is the one
 * set for this exception in ModuleProperties.
 */
public class ExternalStatusException extends Exception {

	private int status;

	public ExternalStatusException(int status, String message) {
		super(message);
		Logging.getInstance().putMethod(this, "ExternalStatusException", String.valueOf(status), message);
		this.status = status;
	}

	public int getStatus() {
		Logging.getInstance().putMethod(this, "getStatus");
		return this.status;
	}
}
