package java.net;

import java.io.IOException;

/**
 * The IP address of a host could not be determined.
 */
public class UnknownHostException extends IOException {

	public UnknownHostException() {
	}

	public UnknownHostException(String message) {
		super(message);
	}
}
