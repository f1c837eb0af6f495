package java.util;

/**
 * java.util.Vector
 */
public class Vector<E> implements List<E> {

	// Number of elements
	protected int elementCount;

	// Element data
	protected Object [] elementData;

	// Counts the number of modifications
	protected int modCount;

	// Lock
	final Object lock_ = new Object();

	/*
	 * Constructs a new instance with the default capacity size.
	 */
	public Vector(){
		super();
		elementData = new Object[10];
	}

	/*
	 * Constructs a new instance of this Vector with the specified capacity.
	 */
	public Vector(int length)
	{
		super();
		if(length < 0) {
			throw new IllegalArgumentException("bad size " + length);
		}
		elementData = new Object[length];
	}

	/*
	 * Inserts an element into this list at a specified location.
	 *
	 *		o		the object to add
	 *		location   the Index at which to insert
     */
	public void add( int location, E o ){
		synchronized (lock_) {
			// location may equal elementCount, which appends.
			if (location < 0 || location > elementCount) {
				throw new ArrayIndexOutOfBoundsException("index:" + location + ", size:" + elementCount);
			}

			if (elementCount == elementData.length ) {
				expand();
			}

			if ( location < elementCount ) {
				// Shift the tail right by one to open the slot. For example, inserting at 1 with
				// size 3 moves indices 1..2 to 2..3.
				System.arraycopy(elementData, location, elementData, location + 1, elementCount - location);
			}

			/* insert the element into the list */
			elementData[location] = o;

			elementCount++;
			modCount++;
		}
	}

	/*
	 * Inserts an object to the last of this Vector.
	 */
	public boolean add( E o ){
		synchronized (lock_) {
			int size = elementData.length;
			if ( elementCount == size ) {
				expand();
			}

			/* insert the element into the list */
			elementData[elementCount] = o;

			elementCount++;
			modCount++;
		}
		return true;
	}

	/*
	 * Removes all elements from this Vector, leaving it empty.
	 */
	public void clear(){
		synchronized (lock_) {
			// Only the slots in use are cleared, and the capacity is kept.
			for(int i=0;  i<elementCount;  i++ ){
				elementData[i] = null;
			}

			elementCount = 0;
			modCount++;
		}
	}

	/*
	 * Searchs this Vector for the specified object.
	 */
	public boolean contains(Object o){
		synchronized (lock_) {
			for ( int i=0; i<elementCount; i++ ) {
				if ( (o == null) ? elementData[i] == null : o.equals( elementData[i] ) ) {
					return true;
				}
			}
			return false;
		}
	}

	/*
	 * Expands the the internal array of elements when it is becoming full.
	 */
	private void expand(){

		int size = elementData.length;

		// Doubling 0 would give 0, so an empty array grows to one slot. Otherwise capacity
		// doubles, for example 10 to 20. Only the first elementCount entries are copied.
		if ( size == 0 ) {
			elementData = new Object[1];
		} else {
			Object [] newData = new Object[size << 1];
			System.arraycopy( elementData, 0, newData, 0, elementCount );
			elementData = newData ;
		}
	}

	/**
	 * Returns the element at the specified location in this list.
	 *
	 * @param location the index of the element to return
	 */
	public E get(int location){
		synchronized (lock_) {
			if (location < elementCount) {
				return (E)elementData[location];
			}
			throw new ArrayIndexOutOfBoundsException("index:" + location + ", size:" + elementCount);
		}
	}

	/**
	 * Returns the first location of the element in this Vector.
	 */
	public int indexOf(Object o){
		synchronized (lock_) {
			for ( int i = 0; i < elementCount; i++ ) {
				if ( (o == null) ? elementData[i] == null : o.equals( elementData[i] ) ) {
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * Returns whether this Vector contains no elements.
	 */
	public boolean isEmpty(){
		synchronized (lock_) {
			return (elementCount == 0);
		}
	}

	/**
	 * Returns a iterator on the elements of this Vector.
	 */
	public Iterator<E> iterator(){
		synchronized (lock_) {
			return new VectorIterator();
		}
	}

	/**
	 * Removes the element at the specified location from this Vector.
	 */
	public E remove(int location){
		synchronized (lock_) {
			if ( location < elementCount ) {
				E result = (E)elementData[location];
				// The count drops first, so elementCount-location is the number of elements after
				// the removed one.
				elementCount--;
				modCount++;

				if ( location < elementCount ) {
					System.arraycopy( elementData, location+1, elementData, location, elementCount-location );
				}
				// Clearing the vacated last slot drops the array's extra reference.
				elementData[elementCount] = null;
				return result;
			}
			throw new ArrayIndexOutOfBoundsException("index: " + location +", size: " + elementCount);
		}
	}

	/**
	 * Removes the first occurrence of the specified object from this Vector.
	 */
	public boolean remove(Object o){
		synchronized (lock_) {
			for ( int i=0; i<elementCount; i++ ) {
				if ( (o == null) ? elementData[i] == null : o.equals( elementData[i] ) ) {
					elementCount--;
					modCount++;

					if ( i < elementCount ) {
						System.arraycopy( elementData, i+1, elementData, i, elementCount-i );
					}

					elementData[elementCount] = null;
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Replaces the element at the specified location in this Vector with the specified object.
	 * Return the previous value of the element.
	 */
	public E set(int location, E o){
		synchronized (lock_) {
			if (location < elementCount) {
				E result = (E)elementData[location];
				elementData[location] = o;
				// set also bumps modCount, so an open iterator throws on its next call to next.
				modCount++;
				return result;
			}
			throw new ArrayIndexOutOfBoundsException("index:" + location + ", size:" + elementCount);
		}
	}


	/**
	 * Returns the number of elements in this Vector.
	 * @return      the number of elements in this vector.
	 */
	public int size(){
		synchronized (lock_) {
			return elementCount;
		}
	}

	/**
	 * Returns a list of the elements of this Vector
	 */
	public Object[] toArray(){
		synchronized (lock_) {
			Object[] result = new Object[elementCount];
			for ( int i = 0; i < elementCount; i++ ) {
				result[i] = elementData[i];
			}
			return result;
		}
	}

	public void addElement(E obj)
	{
		add( obj );
	}

	public E firstElement()
	{
		synchronized (lock_) {
			if ( elementCount > 0 ) {
				return (E)elementData[0];
			} else {
				throw new NoSuchElementException();
			}
		}
	}

	public E elementAt(int index)
	{
		return get( index );
	}

	public void removeElementAt(int location)
	{
		remove( location );
	}

	public void insertElementAt( E o, int location ){
		add( location, o );
	}

	public void setSize(int newSize){
		// A negative size is rejected before the lock is taken.
		if ( newSize < 0 ) {
			throw new ArrayIndexOutOfBoundsException();
		}
		synchronized (lock_) {
			if ( elementCount == newSize ) {
				return;
			}

			// Shrinking nulls out the dropped slots. Growing reallocates to exactly newSize when
			// the capacity is short, and new slots read as null.
			if ( elementCount > newSize ) {
				for ( int i = newSize; i < elementCount; i++ ) {
					elementData[i] = null;
				}
			} else {
				if ( elementData.length < newSize ) {
					Object [] newElementData = new Object[newSize];
					System.arraycopy( elementData, 0, newElementData, 0, elementCount);
					elementData = newElementData;
				}
			}

			elementCount = newSize;
			modCount++;
		}
	}

	public Enumeration<E> elements()
	{
		Enumeration<E> result;

		synchronized (lock_) {
			// The enumeration is backed by an iterator, so any later add, remove, set or clear
			// makes nextElement throw ConcurrentModificationException.
			final Iterator it = iterator();
			result = new Enumeration<E>() {
				public boolean hasMoreElements() {
					return it.hasNext();
				}

				public E nextElement() {
					return (E)it.next();
				}
			};
		}
		return result;
	}

	public void copyInto(Object[] elements)
	{
		synchronized (lock_) {
			// The target must hold every element. Slots past elementCount are left untouched.
			if (elements.length < elementCount) {
				throw new IndexOutOfBoundsException();
			}
			for (int i = 0; i < elementCount; i++) {
				elements[i] = elementData[i];
			}
		}
	}

	/**
	 * Class of Vector iterator
	 */
	class VectorIterator implements Iterator<E> {
		private int pos;
		private int lastCount;

		public VectorIterator() {
			lastCount = modCount;
		}

		public boolean hasNext() {
			if (pos < size()) {
				return true;
			}
			return false;
		}

		public E next() {
			// hasNext checks only the size, and the modification check happens only in next.
			if (pos >= size()) {
				throw new NoSuchElementException();
			}
			if (lastCount != modCount) {
				throw new ConcurrentModificationException();
			}
			Object ret = get(pos++);
			// get does not change modCount, so this keeps the value just checked.
			lastCount = modCount;
			return (E)ret;
		}

		/**
		 * Removal through the iterator is not supported.
		 */
		public void remove() {
			throw new UnsupportedOperationException();
        }
	}
}
