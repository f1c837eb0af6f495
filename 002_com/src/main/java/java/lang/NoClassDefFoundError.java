package java.lang;

/**
 * The VM cannot find the definition of a class.
 */
public class NoClassDefFoundError extends LinkageError {

	public NoClassDefFoundError() {
	}

	public NoClassDefFoundError(String message) {
		super(message);
	}
}
