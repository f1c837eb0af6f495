package java.lang;

/**
 * A method has been passed an illegal argument.
 */
public class IllegalArgumentException extends RuntimeException {

	public IllegalArgumentException() {
	}

	public IllegalArgumentException(String message) {
		super(message);
	}
}
