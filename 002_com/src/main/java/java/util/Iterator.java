/*
 * Declares the three iterator operations: hasNext, next and remove.
 */
package java.util;

/**
 * java.util.Iterator<E>
 */
public interface Iterator<E> {
	public boolean hasNext();

	public E next();

	public void remove();
}
