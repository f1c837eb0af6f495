package com.talsano.module.location;

import com.talsano.win.Logging;

/**
 * This exception thrown by {@link LocationProvider#getLocation} method
 * if location cannot be retrieved, timeout expired.
 */
public class LocationException extends Exception {
	
	/**
	 * A default error occurrence. Status of this error is 0.
	 * @see LocationException#getStatus()
	 */
	public static final int UNDEFINED = 0;
	
	/**
	 * A error occurrence when the location of the principal system cannot be
	 * determined within a fixed length of time. Status of this error is 1.
	 * @see LocationException#getStatus()
	 */
	public static final int POSITIONING_FAILURE = 1;
	
	/**
	 * A error occurrence when the location is not made available by a
	 * provider during a fixed length of time. Status of this error is 2.
	 * @see LocationException#getStatus()
	 */
	public static final int TIMEOUT = 2;
	
	/**
	 * Constructor with default argument.
	 * @see LocationException#UNDEFINED
	 */
	public LocationException() {
		this(UNDEFINED);
	}
	
	/**
	 * Constructor with location error status specified.
	 * @param status status of location error.
	 * @see LocationException#UNDEFINED
	 * @see LocationException#POSITIONING_FAILURE
	 * @see LocationException#TIMEOUT
	 */
	public LocationException(int status) {
		// Without a message, getMessage returns null.
		this(status, null);
	}
	
	/**
	 * Constructor with location error status and string message specified.
	 * @param status status of location error.
	 * @param message string message of error occurrence.
	 * @see LocationException#UNDEFINED
	 * @see LocationException#POSITIONING_FAILURE
	 * @see LocationException#TIMEOUT
	 */
	public LocationException(int status, String message) {
		super(message);
		// The status is kept as given. Values other than the three constants are not rejected.
		this.status = status;
		// Logged after super so the message and status are already set when logging runs.
		Logging.getInstance()
			.putMethod(this, "LocationException", String.valueOf(status), message);
	}
	
	/**
	 * Returns status of the error.
	 * @return status of the error.
	 * @see LocationException#UNDEFINED
	 * @see LocationException#POSITIONING_FAILURE
	 * @see LocationException#TIMEOUT
	 */
	public int getStatus() {
		Logging.getInstance().putMethod(this, "getStatus");
		return this.status;
	}
	
	private int status;

}
