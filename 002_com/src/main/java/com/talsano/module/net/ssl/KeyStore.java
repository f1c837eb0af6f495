/*
 * Process-wide holder for one certificate and an auto-authentication flag, created eagerly at
 * class load and reached through getInstance, with each access logged.
 */
package com.talsano.module.net.ssl;

import com.talsano.win.Logging;

public class KeyStore {
	private static KeyStore	keyStore = new KeyStore();
	
	/**
	 * Package-visible, so classes in this package can read and change these fields directly,
	 * without the logging done by the accessors.
	 */
	X509Certificate certificate;
	boolean autoAuth;
	
	private KeyStore() {
	}
	
	public static KeyStore getInstance() {
    	Logging.getInstance().putMethod(keyStore,"getInstance");
		return keyStore;
	}
	
	public void setCertificate( X509Certificate certificate, boolean autoAuth ) {
    	// A null certificate is logged as null instead of calling toString on it.
    	Logging.getInstance().putMethod(this,"setCertificate", certificate==null? null : certificate.toString(), String.valueOf(autoAuth));

		this.certificate = certificate;
		this.autoAuth = autoAuth;
	}
	
	public X509Certificate getCertificate() {
    	Logging.getInstance().putMethod(this,"getCertificate");

		return certificate;
	}
}
