package java.lang;

/**
 * A string could not be converted to a number.
 */
public class NumberFormatException extends IllegalArgumentException {

	public NumberFormatException() {
	}

	public NumberFormatException(String message) {
		super(message);
	}
}
