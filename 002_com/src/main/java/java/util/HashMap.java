package java.util;

/**
 * A hash table of chained entries. null is allowed as key and as value.
 */
public class HashMap<K, V> implements Map<K, V> {

	static final class Entry {
		final Object key;
		final int hash;
		Object value;
		Entry next;

		Entry(Object key, int hash, Object value, Entry next) {
			this.key = key;
			this.hash = hash;
			this.value = value;
			this.next = next;
		}
	}

	/**
	 * The bucket count is a power of two, so a hash picks its bucket with a mask.
	 */
	private Entry[] table = new Entry[16];

	private int size;

	public HashMap() {
	}

	private static int hash(Object key) {
		if (key == null) {
			return 0;
		}
		int h = key.hashCode();
		// Folds the high bits in, since the mask only looks at the low ones.
		return h ^ (h >>> 16);
	}

	private Entry find(Object key) {
		int h = hash(key);
		for (Entry e = table[h & (table.length - 1)]; e != null; e = e.next) {
			if (e.hash == h && (e.key == key || (key != null && key.equals(e.key)))) {
				return e;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public V get(Object key) {
		Entry e = find(key);
		return e == null ? null : (V) e.value;
	}

	public boolean containsKey(Object key) {
		return find(key) != null;
	}

	/**
	 * Returns the value the key had before, or null if it had none.
	 */
	@SuppressWarnings("unchecked")
	public V put(K key, V value) {
		Entry e = find(key);
		if (e != null) {
			Object old = e.value;
			e.value = value;
			return (V) old;
		}
		// The table doubles when it holds three entries for every four buckets.
		if (size >= table.length - (table.length >> 2)) {
			resize();
		}
		int h = hash(key);
		int i = h & (table.length - 1);
		table[i] = new Entry(key, h, value, table[i]);
		size++;
		return null;
	}

	@SuppressWarnings("unchecked")
	public V remove(Object key) {
		int h = hash(key);
		int i = h & (table.length - 1);
		Entry prev = null;
		for (Entry e = table[i]; e != null; prev = e, e = e.next) {
			if (e.hash == h && (e.key == key || (key != null && key.equals(e.key)))) {
				if (prev == null) {
					table[i] = e.next;
				} else {
					prev.next = e.next;
				}
				size--;
				return (V) e.value;
			}
		}
		return null;
	}

	private void resize() {
		Entry[] old = table;
		Entry[] grown = new Entry[old.length * 2];
		for (int i = 0; i < old.length; i++) {
			Entry e = old[i];
			while (e != null) {
				Entry next = e.next;
				int j = e.hash & (grown.length - 1);
				e.next = grown[j];
				grown[j] = e;
				e = next;
			}
		}
		table = grown;
	}
}
