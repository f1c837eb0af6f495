package java.lang;

/**
 * The VM cannot allocate an object. Object keeps one instance ready for that case.
 */
public class OutOfMemoryError extends VirtualMachineError {

	public OutOfMemoryError() {
	}

	public OutOfMemoryError(String message) {
		super(message);
	}
}
