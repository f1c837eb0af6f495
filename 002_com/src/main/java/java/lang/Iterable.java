package java.lang;

import java.util.Iterator;

/**
 * Objects that can be the target of a for-each loop.
 */
public interface Iterable<T> {
	public Iterator<T> iterator();
}
