/*
 * A Map that throws NullPointerException on a null key, or a null value in put, and otherwise
 * hands each call to a private HashMap. Every method is synchronized on the table, so calls from
 * several threads run one at a time.
 */
package java.util;

/**
 * A synchronized hash table. Neither keys nor values may be null.
 */
public class Hashtable<K, V> implements Map<K, V> {
	private final HashMap<K, V> map = new HashMap<K, V>();

	public Hashtable() {
	}

	public synchronized V get(Object key) {
		if (key == null) {
			throw new NullPointerException();
		}
		return map.get(key);
	}

	public synchronized boolean containsKey(Object key) {
		if (key == null) {
			throw new NullPointerException();
		}
		return map.containsKey(key);
	}

	public synchronized V put(K key, V value) {
		if (key == null || value == null) {
			throw new NullPointerException();
		}
		return map.put(key, value);
	}

	public synchronized V remove(Object key) {
		if (key == null) {
			throw new NullPointerException();
		}
		return map.remove(key);
	}
}
