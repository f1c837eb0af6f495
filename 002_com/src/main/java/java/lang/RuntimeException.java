package java.lang;

/**
 * Exceptions that need not be declared in throws clauses.
 */
public class RuntimeException extends Exception {

	public RuntimeException() {
	}

	public RuntimeException(String message) {
		super(message);
	}
}
