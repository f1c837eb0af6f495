package java.lang;

/**
 * No definition was found for a class named by a string.
 */
public class ClassNotFoundException extends Exception {

	public ClassNotFoundException() {
	}

	public ClassNotFoundException(String message) {
		super(message);
	}
}
