/*
 * Holds text as a length field, an int handle named str and a cached hash, and fills them through
 * the native setters setCharArray, setByteArray and setStringBuffer. length() reads the field
 * directly, while charAt, equals and compareTo are native. Operations such as concat, substring,
 * case conversion and replace are written in Java. Each copies characters one at a time through
 * charAt into a fresh char array and wraps it in a new String. Several of them return this
 * unchanged when the result would be identical.
 */
package java.lang;

import java.io.UnsupportedEncodingException;

public final class String {
	private int length;
	/**
	 * An int value rather than a Java reference; no Java code in this class reads it, only the
	 * empty constructor sets it.
	 */
	private int str;
	/**
	 * Caches the result of hashCode(); 0 means not yet computed, so a string whose hash really is
	 * 0 is recomputed on every call.
	 */
	private int hashCode_;

	private native void setCharArray(char[] s, int offset, int count);

	private native void setByteArray(byte[] s, int offset, int count);

	public String() {
		length = 0;
		str = 0;
	}

	public String(String value) {
		// Reads the other string's length field directly; a null argument throws
		// NullPointerException here.
		int length = value.length;
		char[] str = new char[length];

		for (int i = 0; i < length; i++) {
			str[i] = value.charAt(i);
		}

		setCharArray(str, 0, length);
	}

	public String(byte[] bytes) {
		setByteArray(bytes, 0, bytes.length);
	}

	/*
	 * ■byte[] bytes の offset バイト目から count バイト分を文字列に変換する。
	 */
	public String(byte[] bytes, int offset, int count) {
		int end = offset + count;
		// The end < 0 test catches int overflow of offset + count, e.g. offset 1 and count
		// Integer.MAX_VALUE wrap to a negative end.
		if (offset < 0 || count < 0 || end > bytes.length || end < 0) {
			throw new IndexOutOfBoundsException();
		}
		setByteArray(bytes, offset, count);
	}

	public String(char[] value) {
		setCharArray(value, 0, value.length);
	}

	public String(StringBuffer buffer) {
		setStringBuffer(this, buffer);
	}

	private native static void setStringBuffer(String str, StringBuffer buffer);

	public String(char[] value, int offset, int count) {
		int end = offset + count;
		if (offset < 0 || count < 0 || end > value.length || end < 0) {
			throw new IndexOutOfBoundsException();
		}
		setCharArray(value, offset, count);
	}

	public native boolean equals(Object anObject);

	public int length() {
		return length;
	}

	public native char charAt(int index);

	/**
	 * 文字列比較します.
	 * @return 辞書順に従って、文字が大きかったら正の値、小さかったら負の値、同じだったら0を返します。
	 */
	public native int compareTo(String s);

	public String concat(String str) {
        int len = str.length();
        // An empty argument returns this without copying; a null argument throws at str.length().
        if (len == 0) {
            return this;
        }
        char[] buf = new char[length + len];
        int index = 0;
        for (int i = 0; i < length; i++) {
            buf[index++] = charAt(i);
        }
        for (int i = 0; i < len; i++) {
            buf[index++] = str.charAt(i);
        }
        return new String(buf);
	}

	public byte[] getBytes() {
		try {
			return nativeGetBytes(null);
		} catch (UnsupportedEncodingException e) {
			throw new Error(e.toString());
		}
	}

	private native byte[] nativeGetBytes(byte[] enc) throws UnsupportedEncodingException;

	public void getChars(int srcBegin, int srcEnd, char[] dst, int dstBegin) {
		// Copies the characters from srcBegin up to but not including srcEnd into dst, starting at
		// dstBegin.
		if (srcEnd < srcBegin || srcBegin > length || dstBegin < 0 || dstBegin > dst.length) {
			throw new IndexOutOfBoundsException();
		}

		for ( ; srcBegin < srcEnd; srcBegin++, dstBegin++) {
			dst[dstBegin] = charAt(srcBegin);
		}
	}

	public String substring(int beginIndex) {
		return substring(beginIndex, length);
	}

	public String substring(int beginIndex, int endIndex) {
		// The range is half-open, e.g. "hello".substring(1, 3) copies indexes 1 and 2 and gives
		// "el".
		if (beginIndex < 0 || endIndex > length || beginIndex > endIndex) {
			throw new IndexOutOfBoundsException();
		}
		char[] substr = new char[endIndex - beginIndex];
		int count = 0;
		for (int i = beginIndex; i < endIndex; i++) {
			substr[count++] = charAt(i);
		}
		return new String(substr);
	}

	public boolean startsWith(String prefix) {
		int len = prefix.length;
		if (len > length) return false;
		for (int i = 0; i < len; i++) {
			char ch = charAt(i);
			if (ch != prefix.charAt(i)) return false;
		}
		return true;
	}

	public boolean startsWith(String prefix, int toffset) {
		// Works on a copied tail; when toffset equals length the tail is empty, so only an empty
		// prefix matches.
		if (length < toffset || toffset < 0) return false;
		return substring(toffset).startsWith(prefix);
	}

	public String trim() {
		int pos = 0;
		// Scans forward for the first character above ' ', then backward for the last. For "  ab "
		// that gives pos 2 and end 3, so the result is substring(2, 4), which is "ab".
		while (pos < length) {
			if (charAt(pos) > ' ') {
				int end = length - 1;
				while (end >= 0) {
					if (charAt(end) > ' ') {
						if (pos == 0 && end == length - 1) {
							return this;
						} else {
							return substring(pos, end + 1);
						}
					}
					end--;
				}
			}
			pos++;
		}
		// Reached only when no character is above ' ' (spaces and control characters alike), so
		// the result is empty.
		return (length == 0) ? this : new String();
	}

	public static String valueOf(Object obj) {
		return (obj == null) ? "null" : obj.toString();
	}

	public String toString() {
		return this;
	}

	public static String valueOf(boolean b) {
		return b ? "true" : "false";
	}

	public static String valueOf(int i) {
		return Integer.toString(i);
	}

	public static String valueOf(long l) {
		return Long.toString(l);
	}

	public static String valueOf(char c) {
		char[] chs = { c };
		return new String(chs);
	}

	public static String valueOf(char[] data) {
		return new String(data);
	}

	public static String valueOf(char[] data, int offset, int count) {
		return new String(data, offset, count);
	}

	/**
	 * すべての文字を大文字に変更します.
	 */
	public String toUpperCase() {
		// Works on a copy, so this string is never altered; a new String is built only if some
		// character actually changed.
		char[] chars = toCharArray();
		boolean isUpper = false;
		int len = length;
		for (int i = 0; i < len; i ++) {
			char c = chars[i];
			char u = Character.toUpperCase(c);
			if (c != u) {
				isUpper = true;
				chars[i] = u;
			}
		}
		return (isUpper == true) ? new String(chars) : this;
	}

	/**
	 * すべての文字を小文字に変更します.
	 */
	public String toLowerCase() {
		char[] chars = toCharArray();
		boolean isLower = false;
		int len = length;
		for (int i = 0; i < len; i ++) {
			char c = chars[i];
			char l = Character.toLowerCase(c);
			if (c != l) {
				isLower = true;
				chars[i] = l;
			}
		}
		return (isLower == true) ? new String(chars) : this;
	}

    public int indexOf(String str) {
        return indexOf(str, 0);
    }

    /**
     * 文字列内の指定した文字列の位置を調べます
     */
    public int indexOf(String str, int fromIndex) {
    	int len = str.length;
    	if (fromIndex < 0) {
    		fromIndex = 0;
    	}

        // Also rejects a fromIndex past the end. With an empty str, any fromIndex from 0 to length
        // is returned as is.
        if (length - fromIndex < len) {
            return -1;
        }

        if (len == 0) {
            return fromIndex;
        }
        int top = length - len;
        char c = str.charAt(0);
        // Tries every start position up to top = length - len, first matching the first character
        // and then walking the rest. In "abcabd", searching for "abd" fails at i = 0 on 'c' and
        // succeeds at i = 3.
        for (int i = fromIndex; i <= top; i++) {
            char c2 = charAt(i);
            if (c == c2) {
                int index = 1;
                int ri = 1;
                while (index < len) {
                    if (charAt(i + ri) != str.charAt(index)) break;
                    ++index;
                    ++ri;
                }
                if (index == len) {
                    return i;
                }
            }
        }

        return -1;
    }


	public int indexOf(int ch, int fromIndex) {
		if (fromIndex < 0) {
			fromIndex = 0;
		}
		for ( ; fromIndex < length; fromIndex++) {
			// ch is compared as an int against a char, so a value above 0xFFFF never matches.
			if (charAt(fromIndex) == ch) return fromIndex;
		}
		return -1;
	}

	public int indexOf(int ch) {
		for (int i = 0; i < length; i++) {
			if (charAt(i) == ch) return i;
		}
		return -1;
	}

	public int lastIndexOf(int ch) {
		return lastIndexOf(ch, Integer.MAX_VALUE);
	}

	public int lastIndexOf(int ch, int fromIndex) {
		// Clamps an oversized start, such as the Integer.MAX_VALUE passed by lastIndexOf(int), to
		// the last index, so the whole string is searched.
		if (fromIndex >= length) {
			fromIndex = length - 1;
		}
		for ( ; fromIndex >= 0; fromIndex--) {
			if (charAt(fromIndex) == ch) return fromIndex;
		}
		return -1;
	}

	/**
	 * 文字列の終わりが引数の文字列と一致するか調べます．
	 */
	public boolean endsWith(String str) {
		if (str.length == 0) return true;
		if (length < str.length) return false;
		int index = 0;
		// Compares the last str.length characters, e.g. "hello" and "llo" start at i = 2.
		for (int i = length - str.length; i < length; i++) {
			char c1 = charAt(i);
			char c2 = str.charAt(index);
			if (c1 != c2) return false;
			index++;
		}
		return true;
	}

    public boolean equalsIgnoreCase(String anotherString) {
		if (anotherString == null) {
			return false;
		}
		if (this == anotherString) {
			return true;
		}
		int len = anotherString.length;
		if (len != length) {
			return false;
		}
		for (int i = 0; i < len; i++) {
			char c1 = charAt(i);
			char c2 = anotherString.charAt(i);
			// 小文字同士、大文字同士のどちらかで一致すればよい
			if (c1 != c2 && Character.toLowerCase(c1) != Character.toLowerCase(c2)
					&& Character.toUpperCase(c1) != Character.toUpperCase(c2)) {
				return false;
			}
		}
		return true;
    }

    public String replace(char oldChar, char newChar) {
		boolean diff = false;
		char[] chars = toCharArray();
		for (int i = 0; i < length; i ++) {
			if (chars[i] == oldChar) {
				diff = true;
				chars[i] = newChar;
			}
		}
		return (diff == true) ? new String(chars) : this;
    }

    public boolean regionMatches(boolean ignoreCase, int toffset, String other, int ooffset, int len) {
		int toffset2 = toffset + len;
		int ooffset2 = ooffset + len;
		// Any part of either region that falls outside its string gives false rather than an
		// exception.
		if (toffset < 0 || ooffset < 0 ||
			toffset2 > length || ooffset2 > other.length) {
			return false;
		}
		while (toffset < toffset2) {
			char c1 = charAt(toffset);
			char c2 = other.charAt(ooffset);
			if (c1 != c2) {
				// Check lower case
				if (!ignoreCase || Character.toLowerCase(c1) != Character.toLowerCase(c2)) {
					return false;
				}
			}
			toffset++;
			ooffset++;
		}
		return true;
    }


	public int hashCode() {
		if (hashCode_ != 0) {
			return hashCode_;
		}

		if (length == 0) {
			return 0;
		} else {
			int h = 0;
			for (int i = 0; i < length; i++) {
				// Polynomial hash, e.g. "ab" gives 31 * 97 + 98 = 3105.
				h = 31 * h + charAt(i);
			}
			hashCode_ = h;
			return h;
		}
	}

	public char[] toCharArray() {
		// Always returns a new array, so callers such as replace and toUpperCase can modify it
		// freely.
		char[] chars = new char[length];
		for (int i = 0; i < length; i ++) {
			chars[i] = charAt(i);
		}
		return chars;
	}
}
