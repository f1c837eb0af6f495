/*
 * LIFO stack on Vector, whose last element is the top; each operation holds Vector's lock_ so its
 * check and access happen together.
 */
package java.util;

/**
 * java.util.Stack
 */
 public class Stack<E> extends Vector<E> {
	public E push(E item) {
		addElement(item);
		return item;
	}

	public E pop() {
		synchronized(lock_) {
			if (elementCount == 0) {
				throw new EmptyStackException();
			}
			// The top is read before removal because removal nulls that slot.
			Object item = elementData[elementCount-1];
			removeElementAt(elementCount-1);
			return (E)item;
		}
	}

	public synchronized boolean empty() {
		synchronized(lock_) {
			return elementCount == 0;
		}
	}

	public E peek() {
		synchronized(lock_) {
			if (elementCount == 0) {
				throw new EmptyStackException();
			}
			Object item = elementData[elementCount-1];
			elementAt(elementCount-1);
			return (E)item;
		}
	}

	public int search(Object o) {
		synchronized(lock_) {
			for (int i = elementCount-1; i >= 0; i--) {
				if (o == null ? elementData[i] == null : o.equals(elementData[i])) {
					// Distance is 1-based from the top: with three elements, a match at index 2
					// gives 1.
					return elementCount - i;
				}
			}
			return -1;
		}
	}
}
