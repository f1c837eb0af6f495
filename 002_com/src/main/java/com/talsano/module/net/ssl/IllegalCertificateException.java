/*
 * Checked exception for certificate problems; each construction, with or without a message, is
 * logged through Logging.
 */
package com.talsano.module.net.ssl;

import com.talsano.win.Logging;

public class IllegalCertificateException extends Exception {

	public IllegalCertificateException() {
		this(null);
	}
	public IllegalCertificateException(String message) {
		super( message );
    	Logging.getInstance().putMethod(this,"IllegalCertificateException", message);
	}
}
