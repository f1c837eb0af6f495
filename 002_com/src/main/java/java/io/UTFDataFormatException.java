package java.io;

/**
 * Malformed modified UTF-8 was read.
 */
public class UTFDataFormatException extends IOException {

	public UTFDataFormatException() {
	}

	public UTFDataFormatException(String message) {
		super(message);
	}
}
