/*
 * Contract for a collection addressed by position: read, replace and remove by index, and find an
 * element's index.
 */
package java.util;

/**
 * java.util.List<E>
 */
public interface List<E> extends Collection<E> {
	public E get(int index);

	public E remove(int index);

	public E set(int index, E element);

	public int indexOf(Object element);
}
