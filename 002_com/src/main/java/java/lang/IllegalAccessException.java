package java.lang;

/**
 * Class.newInstance cannot access the class or its constructor.
 */
public class IllegalAccessException extends Exception {

	public IllegalAccessException() {
	}

	public IllegalAccessException(String message) {
		super(message);
	}
}
