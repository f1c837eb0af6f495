package java.lang;

/**
 * A thread is not in the state the operation needs, e.g. started twice.
 */
public class IllegalThreadStateException extends IllegalArgumentException {

	public IllegalThreadStateException() {
	}

	public IllegalThreadStateException(String message) {
		super(message);
	}
}
