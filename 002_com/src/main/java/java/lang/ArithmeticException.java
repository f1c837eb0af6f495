package java.lang;

/**
 * An arithmetic condition failed, e.g. an integer division by zero.
 */
public class ArithmeticException extends RuntimeException {

	public ArithmeticException() {
	}

	public ArithmeticException(String message) {
		super(message);
	}
}
