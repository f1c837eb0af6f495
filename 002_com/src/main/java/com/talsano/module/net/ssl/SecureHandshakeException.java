/*
 * Checked exception for handshake failures that carries a numeric status, with a default message
 * for each known status; construction and getStatus are logged.
 */
package com.talsano.module.net.ssl;

import com.talsano.win.Logging;

import java.util.ArrayList;
import java.util.List;

public class SecureHandshakeException extends Exception {
	private int status = UNDEFINED;
	
	public static final int UNDEFINED 		   		= 0;
	public static final int EXPIRATION_CERTIFICATE 	= 1;
	public static final int NEGOTIATION_FAILED		= 2;
	public static final int INVALID_CERTIFICATE		= 3;
	public static final int INVALID_DATA_RECEIVED	= 4;
	public static final int ABORTED					= 5;
	
	/**
	 * Indexed by status code, so the order must match the constants: index 0 is UNDEFINED and
	 * index 5 is ABORTED.
	 */
	private static final List<String> defmsg =
			new ArrayList<String>() { {
			    add("Undefined external state exception occurred."); //0
			    add("Expiration certificate.");
			    add("Negotiation failed.");
			    add("invalid certificate.");
			    add("invalid data received.");	//4
			    add("aborted.");
			} };

	public SecureHandshakeException() {
		this( UNDEFINED );
	}
	/**
	 * The message is looked up by position, so a status outside 0 to 5, such as 6, throws
	 * IndexOutOfBoundsException from List.get.
	 */
	public SecureHandshakeException(int status) {
		this( status, defmsg.get(status) );
	}
	/**
	 * An explicit message bypasses the table, so any status value is accepted here.
	 */
	public SecureHandshakeException(int status, String message) {
		super(message);
		this.status = status;
    	Logging.getInstance().putMethod(this,"SecureHandshakeException", String.valueOf(status), message);
	}
	
	public int getStatus() {
    	Logging.getInstance().putMethod(this,"getStatus");
		return status;
	}
}
