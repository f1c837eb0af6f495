package java.lang;

/**
 * wait or notify on a monitor the current thread does not own.
 */
public class IllegalMonitorStateException extends RuntimeException {

	public IllegalMonitorStateException() {
	}

	public IllegalMonitorStateException(String message) {
		super(message);
	}
}
