/*
 * Keeps list elements in an Object array whose first elementCount slots are in use, doubling the
 * array through expand when it is full. Each add, remove, clear and set bumps modCount, which
 * ArrayListIterator compares with its own snapshot to notice the list changing under it. Searches
 * match null by identity and anything else through equals.
 */
package java.util;

/**
 * 動的配列を持つクラスです。
 * 
 * @param <E>
 */
public class ArrayList<E> implements List<E> {

	/**
	 * Capacity is elementData.length; slots from elementCount onward are kept null, as clear and
	 * both remove methods null out the slots they free.
	 */
	private Object[] elementData;
	private int elementCount;

	protected int modCount;

	/**
	 * デフォルトコンストラクタ。
	 */
	public ArrayList() {
		elementData = new Object[10];
	}

	/**
	 * 配列のサイズを指定し生成されるクラス。
	 * 
	 * @param initialCapacity
	 *            初期サイズ
	 */
	public ArrayList(int initialCapacity) {
		if (initialCapacity < 0) {
			throw new IllegalArgumentException("bad size " + initialCapacity);
		}
		elementData = new Object[initialCapacity];
	}

	/**
	 * 配列のインデックスを指定して要素を追加します。
	 * 
	 * @param index
	 *            追加する要素の出現位置
	 * @param element
	 *            追加する要素
	 */
	public void add(int index, E element) {
		// An index equal to the size appends at the end.
		if (index > elementCount) {
			throw new IndexOutOfBoundsException("index:" + index
					+ ", size:" + elementCount);
		}
		if (elementCount == elementData.length) {
			expand();
		}
		// Shifts the tail one slot right to open index, e.g. with size 3 and index 1 the elements
		// at 1 and 2 move to 2 and 3.
		if (index < elementCount) {
			System.arraycopy(elementData, index, elementData, index + 1,
					elementCount - index);
		}
		elementData[index] = element;
		elementCount++;
		modCount++;
	}

	/**
	 * リストの末尾に要素を追加します。
	 * 
	 * @param element
	 *            追加する要素
	 */
	public boolean add(E element) {
		final int oldLength = elementData.length;
		if (elementCount == oldLength) {
			expand();
		}
		elementData[elementCount] = element;
		elementCount++;
		modCount++;
		return true;
	}

	/**
	 * リスト内のすべての要素を削除します。
	 */
	public void clear() {
		// Capacity is kept; only the used slots are nulled.
		for (int i = 0; i < elementCount; i++) {
			elementData[i] = null;
		}
		elementCount = 0;
		modCount++;
	}

	/**
	 * 指定した要素を含んでいるかどうかを返します。
	 * 
	 * @param object
	 *            配列内で検索する要素。
	 * @return リスト内に指定されたオブジェクトが含まれる場合は true、含まれない場合は false。
	 * @see equals(Object obj)
	 * @see List.add(E element)
	 */
	public boolean contains(Object object) {
		for (int i = 0; i < elementCount; i++) {
			if (object == null ? elementData[i] == null : object
					.equals(elementData[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 配列のサイズ(elementDataのサイズ)を増加します。 配列のサイズが０なら１に、それ以外なら２倍に増やします。
	 */
	private void expand() {
		final int oldsize = elementData.length;
		// A length-0 array, from new ArrayList(0) or trimToSize on an empty list, cannot be
		// doubled, so it grows to 1; otherwise the default length 10 becomes 20 on the eleventh
		// add.
		if (oldsize == 0) {
			elementData = new Object[1];
		} else {
			Object[] _newArray = new Object[oldsize << 1];
			System.arraycopy(elementData, 0, _newArray, 0, elementCount);
			elementData = _newArray;
		}
	}

	/**
	 * リスト内から、指定したインデックスの要素を返します。
	 * 
	 * @param index
	 *            取得する要素のインデックス
	 * @return 引数に対応するリスト内の要素
	 */
	@SuppressWarnings("unchecked")
	public E get(int index) {
		if (index >= elementCount) {
			throw new IndexOutOfBoundsException("index:" + index
					+ ", size:" + elementCount);
		}
		return (E) elementData[index];
	}

	/**
	 * リスト内から指定されたオブジェクトを検索し、最初に出現した位置のインデックスを返します。
	 * 
	 * @param object
	 *            リスト内で検索するオブジェクト
	 * @return リスト内の最初に出現した要素のインデックス。存在しない場合は -1
	 */
	public int indexOf(Object object) {
		for (int i = 0; i < elementCount; i++) {
			if (object == null ? elementData[i] == null : object
					.equals(elementData[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * リストが空であるかどうかを調べます。リストが空の場合は true を返します。
	 * 
	 * @return リストが空であるかどうかを示す値
	 */
	public boolean isEmpty() {
		return elementCount == 0;
	}

	/**
	 * リスト内の各要素にアクセスするためのメソッドを持つ Iterator クラスのインスタンスを返します。
	 * 
	 * @return このリストの各要素にアクセスするための Iterator のインスタンス
	 */
	public Iterator<E> iterator() {
		return new ArrayListIterator();
	}

	/**
	 * リストの指定したインデックスにある要素を削除します。
	 * 
	 * @param index
	 *            削除する要素のインデックス
	 * @return 削除された要素
	 */
	@SuppressWarnings("unchecked")
	public E remove(int index) {
		if (index < 0 || index >= elementCount) {
			throw new IndexOutOfBoundsException("index: " + index
					+ ", size: " + elementCount);
		}
		Object result = elementData[index];
		elementCount--;
		modCount++;
		// Shifts later elements left over the removed one; the freed last slot is then nulled so
		// the array no longer refers to it.
		if (index < elementCount) {
			System.arraycopy(elementData, index + 1, elementData, index,
					elementCount - index);
		}
		elementData[elementCount] = null;
		return (E) result;
	}

	/**
	 * リストから指定された要素を削除します。
	 * 
	 * @param object
	 *            List から削除する要素
	 * @return 指定された要素がリストに含まれていた場合は true、含まれていなかった場合は false。
	 */
	public boolean remove(Object object) {
		for (int i = 0; i < elementCount; i++) {
			// Only the first match is removed.
			if (object == null ? elementData[i] == null : object
					.equals(elementData[i])) {
				elementCount--;
				modCount++;
				if (i < elementCount) {
					System.arraycopy(elementData, i + 1, elementData, i,
							elementCount - i);
				}
				elementData[elementCount] = null;
				return true;
			}
		}
		return false;
	}

	/**
	 * 指定した要素で、指定した位置にある要素を置換します。
	 * 
	 * @param index
	 *            置換される要素のインデックス
	 * @param element
	 *            指定された位置に設定される要素
	 * @return 以前指定された位置にあった要素
	 */
	@SuppressWarnings("unchecked")
	public E set(int index, E element) {
		if (index >= elementCount) {
			throw new IndexOutOfBoundsException("index:" + index
					+ ", size:" + elementCount);
		}
		Object result = elementData[index];
		elementData[index] = element;
		// set counts as a modification, so calling it while iterating makes the iterator's next
		// call to next throw.
		modCount++;
		return (E) result;
	}

	/**
	 * リストのサイズ(リストに格納されている要素の数)を返します。
	 * 
	 * @return リストのサイズ
	 */
	public int size() {
		return elementCount;
	}

	/**
	 * ArrayList の内容を配列で返します。
	 * 
	 * @return このリストの要素すべてを含む配列
	 */
	public Object[] toArray() {
		Object[] _newArray = new Object[elementCount];
		for (int i = 0; i < elementCount; i++) {
			_newArray[i] = elementData[i];
		}
		return _newArray;
	}

	/**
	 * 配列のサイズを適切なサイズに縮めます。
	 */
	public void trimToSize() {
		// Already tight, so no copy is made.
		if (elementCount == elementData.length) {
			return;
		}
		Object[] _newArray = new Object[elementCount];
		System.arraycopy(elementData, 0, _newArray, 0, elementCount);
		elementData = _newArray;
	}

	/**
	 * ArrayList オブジェクトの文字列表現を返します。
	 * 
	 * @return リスト内の各要素を文字列形式で表現した String
	 */
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append('[');
		for (int i = 0; i < elementCount; i++) {
			result.append(String.valueOf(elementData[i]));
			result.append(", ");
		}
		// Drops the ", " left after the last element; an empty list prints as "[]".
		if (elementCount != 0) {
			result.delete(result.length() - 2, result.length());
		}
		result.append(']');
		return result.toString();
	}

	/**
	 * Iteratorインターフェイスを実装するクラスです。
	 */
	class ArrayListIterator implements Iterator<E> {

		/**
		 * pos is the index of the next element to return; lastCount is the modCount this iterator
		 * last saw.
		 */
		private int pos;
		private int lastCount;

		public ArrayListIterator() {
			lastCount = modCount;
		}

		public boolean hasNext() {
			if (pos < size())
				return true;
			else
				return false;
		}

		public E next() {
			if (pos >= size()) {
				throw new NoSuchElementException();
			}
			// Any add, remove, clear or set on the list since this iterator was made or last
			// advanced is caught here; hasNext does not check.
			if (lastCount != modCount) {
				throw new ConcurrentModificationException();
			}
			Object next = get(pos++);
			lastCount = modCount;
			return (E) next;
		}

		public void remove() {
			// Removal through the iterator is not supported.
			throw new UnsupportedOperationException();
		}

	}
}
