/*
 * Growable character buffer whose storage fields are handled by native code. Each constructor
 * first calls native alloc with a starting capacity, and most edits (append of a String, char or
 * range, delete, insert, reverse, setCharAt) are native. The Java overloads only turn their
 * argument into a String and forward it to native append(String) or insert(int, String).
 */
package java.lang;

public final class StringBuffer {
	/**
	 * An int value rather than a Java reference, read only by native code; bufferLength is the
	 * capacity reported by capacity().
	 */
	private int buffer;
	private int bufferLength;
	private int length;

	public native String toString();

	private native static void alloc(StringBuffer buffer, int capacity);

	public native StringBuffer append(String str);

	public StringBuffer append(char[] str) {
		return append(str, 0, str.length);
	}

	public native StringBuffer append(char[] str, int offset, int len);

	public StringBuffer() {
		alloc(this, 16);
	}

	public StringBuffer(String str) {
		if (str == null) throw new NullPointerException();
		// Reserves room for the initial text plus 16 spare characters before appending it.
		alloc(this, str.length() + 16);
		append(str);
	}

	public StringBuffer(int length) {
		if (length < 0) throw new NegativeArraySizeException();
		alloc(this, length);
	}

	public int capacity() {
		return bufferLength;
	}

	public native void ensureCapacity(int capa);

	public StringBuffer append(int i) {
		append(Integer.toString(i));
		return this;
	}

	public StringBuffer append(boolean b) {
		append(b ? "true" : "false");
		return this;
	}

	public native StringBuffer append(char c);

	public StringBuffer append(Object obj) {
		// A null object forwards a null String to native append, whereas insert(int, Object)
		// substitutes the text "null".
		return append((obj == null) ? (String)null : obj.toString());
	}

	public StringBuffer append(long l) {
		append(Long.toString(l));
		return this;
	}

	public native StringBuffer delete(int start, int end);

	public native StringBuffer deleteCharAt(int index);

	public int length() {
		return length;
	}

	public native void setLength(int newLength);

	public native char charAt(int index);

	public native void getChars(int srcBegin, int srcEnd, char[] dst, int dstBegin);

	public StringBuffer insert(int offset, boolean b) {
		return insert(offset, String.valueOf(b));
	}

	public native StringBuffer insert(int offset, char c);

	public StringBuffer insert(int offset, char[] c) {
		return insert(offset, String.valueOf(c));
	}

	public StringBuffer insert(int offset, int i) {
		return insert(offset, String.valueOf(i));
	}

	public StringBuffer insert(int offset, long l) {
		return insert(offset, String.valueOf(l));
	}

	public StringBuffer insert(int offset, Object obj) {
		return insert(offset, (obj == null) ? "null" : obj.toString());
	}

	public native StringBuffer insert(int offset, String str);

	public native StringBuffer reverse();

	public native void setCharAt(int index, char ch);
}
