/*
 * Index-range error thrown by StringBuilder.substring and replace, with an empty and a message
 * constructor.
 */
package java.lang;

public class StringIndexOutOfBoundsException extends IndexOutOfBoundsException {

	public StringIndexOutOfBoundsException() {
	}

	public StringIndexOutOfBoundsException(String message) {
		super(message);
	}
}
