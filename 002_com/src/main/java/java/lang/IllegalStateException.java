package java.lang;

/**
 * A method has been called at an illegal time.
 */
public class IllegalStateException extends RuntimeException {

	public IllegalStateException() {
	}

	public IllegalStateException(String message) {
		super(message);
	}
}
