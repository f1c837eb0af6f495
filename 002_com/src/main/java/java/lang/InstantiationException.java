package java.lang;

/**
 * Class.newInstance was called on an interface or abstract class.
 */
public class InstantiationException extends Exception {

	public InstantiationException() {
	}

	public InstantiationException(String message) {
		super(message);
	}
}
