package java.util;

/**
 * A collection was changed while it was being iterated.
 */
public class ConcurrentModificationException extends RuntimeException {

	public ConcurrentModificationException() {
	}

	public ConcurrentModificationException(String message) {
		super(message);
	}
}
