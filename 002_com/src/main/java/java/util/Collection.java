/*
 * Declares counting, membership, adding, removing and clearing of elements; iteration comes from
 * Iterable.
 */
package java.util;

/**
 * java.util.Collection<E>
 */
public interface Collection<E> extends Iterable<E> {
	public int size();

	public boolean isEmpty();

	public boolean contains(Object o);

	public boolean add(E e);

	public boolean remove(Object o);

	public void clear();
}
