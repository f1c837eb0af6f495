package java.lang;

/**
 * The requested operation is not supported.
 */
public class UnsupportedOperationException extends RuntimeException {

	public UnsupportedOperationException() {
	}

	public UnsupportedOperationException(String message) {
		super(message);
	}
}
