/*
 * Declares a walk over elements: a test for more, then the next.
 */
package java.util;

/**
 * java.util.Enumeration<E>
 */
public interface Enumeration<E> {
	public boolean hasMoreElements();

	public E nextElement();
}
