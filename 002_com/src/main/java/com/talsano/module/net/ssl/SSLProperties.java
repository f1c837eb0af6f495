/*
 * Lazily created singleton of flags, statuses and messages that decide whether SSL operations
 * fail. SecureSocket.startHandshake reads the handshake values and throws SecureHandshakeException
 * with them when the flag is set. Values persist until they are set again.
 */
package com.talsano.module.net.ssl;

public class SSLProperties {
	private static SSLProperties sslPropertiesInstance;

	private boolean illegalCertificateException;
	private String  illegalCertificateExceptionMessage;
	
	private boolean secureHandshakeException;
	private int secureHandshakeExceptionStatus;
	private String secureHandshakeExceptionMessage;
	
	/**
	 * The instance is created on the first call, and later calls return the same object.
	 */
	public static SSLProperties getInstance() {
		if( sslPropertiesInstance ==null ) {
			sslPropertiesInstance  = new SSLProperties();
		}
		return sslPropertiesInstance;
	}

	public void setIllegalCertificateException( boolean value) {
		// The one-argument form also clears any earlier message to null.
		this.setIllegalCertificateException( value, null );
	}
	public void setIllegalCertificateException( boolean value, String message ) {
		this.illegalCertificateException	= value;
		this.illegalCertificateExceptionMessage = message;
	}
	public boolean getIllegalCertificateException() {
		return illegalCertificateException;
	}
	public String getIllegalCertificateExceptionMessage() {
		return illegalCertificateExceptionMessage;
	}

	/**
	 * Flag, status and message are always replaced together. The status goes straight to the
	 * two-argument SecureHandshakeException constructor, which does not look it up in the default
	 * message table, so any int is accepted.
	 */
	public void setSecureHandshakeException( boolean value, int status, String message ) {
		this.secureHandshakeException		 = value;
		this.secureHandshakeExceptionStatus  = status;
		this.secureHandshakeExceptionMessage = message;
	}
	public boolean getSecureHandshakeException() {
		return secureHandshakeException;
	}
	public int getSecureHandshakeExceptionStatus() {
		return secureHandshakeExceptionStatus;
	}
	public String getSecureHandshakeExceptionMessage() {
		return secureHandshakeExceptionMessage;
	}
	
}
