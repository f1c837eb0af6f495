/*
 * Declares the four map operations: get, put, remove and containsKey.
 */
package java.util;

/**
 * java.util.Map<K,V>
 */
public interface Map<K, V> {
	public V get(Object key);

	public V put(K key, V value);

	public V remove(Object key);

	public boolean containsKey(Object key);
}
