/*
 * Growable character buffer with the same native storage and constructors as StringBuffer. It adds
 * Java versions of indexOf, substring and replace, built on native charAt, delete, insert and
 * setCharAt. indexOf uses the same first-character-then-rest scan as String.indexOf. replace picks
 * between overwriting characters in place and deleting then inserting, depending on how the
 * replacement length compares with the range.
 */
package java.lang;

public final class StringBuilder {
	/**
	 * An int value rather than a Java reference, read only by native code; length is the current
	 * character count.
	 */
	private int buffer;
	private int bufferLength;
	private int length;

	public native String toString();

	private native static void alloc(StringBuilder buffer, int capacity);

	public native StringBuilder append(String str);

	public StringBuilder append(char[] str) {
		return append(str, 0, str.length);
	}

	public native StringBuilder append(char[] str, int offset, int len);

	public StringBuilder() {
		alloc(this, 16);
	}

	public StringBuilder(String str) {
		if (str == null) throw new NullPointerException();
		alloc(this, str.length() + 16);
		append(str);
	}

	public StringBuilder(int length) {
		if (length < 0) throw new NegativeArraySizeException();
		alloc(this, length);
	}

	public int capacity() {
		return bufferLength;
	}

	public native void ensureCapacity(int capa);

	public StringBuilder append(int i) {
		append(Integer.toString(i));
		return this;
	}

	public StringBuilder append(boolean b) {
		append(b ? "true" : "false");
		return this;
	}

	public native StringBuilder append(char c);

	public StringBuilder append(Object obj) {
		return append((obj == null) ? (String)null : obj.toString());
	}

	public StringBuilder append(long l) {
		append(Long.toString(l));
		return this;
	}

	public native StringBuilder delete(int start, int end);

	public native StringBuilder deleteCharAt(int index);

	public int length() {
		return length;
	}

	public native void setLength(int newLength);

	public native char charAt(int index);

	public native void getChars(int srcBegin, int srcEnd, char[] dst, int dstBegin);

	public StringBuilder insert(int offset, boolean b) {
		return insert(offset, String.valueOf(b));
	}

	public native StringBuilder insert(int offset, char c);

	public StringBuilder insert(int offset, char[] c) {
		return insert(offset, String.valueOf(c));
	}

	public StringBuilder insert(int offset, int i) {
		return insert(offset, String.valueOf(i));
	}

	public StringBuilder insert(int offset, long l) {
		return insert(offset, String.valueOf(l));
	}

	public StringBuilder insert(int offset, Object obj) {
		return insert(offset, (obj == null) ? "null" : obj.toString());
	}

	public native StringBuilder insert(int offset, String str);

	public native StringBuilder reverse();

	public native void setCharAt(int index, char ch);

	public int indexOf(String str) {
		return indexOf(str, 0);
	}

    /**
     * 文字列内の指定した文字列の位置を調べます
     */
    public int indexOf(String str, int fromIndex) {
    	int len = str.length();
    	if (fromIndex < 0) {
    		fromIndex = 0;
    	}

        // Covers both a fromIndex past the end and a needle longer than the remaining text. An
        // empty needle returns fromIndex when it is within 0 to length.
        if (length - fromIndex < len) {
            return -1;
        }

        if (len == 0) {
            return fromIndex;
        }
        int top = length - len;
        char c = str.charAt(0);
        // Searching "abcabd" for "abd" fails at i = 0 when 'c' does not match 'd', and succeeds at
        // i = 3.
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

	/**
	 * Stringに変換します。<br>
	 * 不正な引数の場合にはStringIndexOutOfBoundsExceptionをスローします。
	 * @param start 取り出し開始位置
	 * @param end 取り出し終了位置
	 */
	public String substring(int start, int end) {
		// A range with start equal to end returns an empty String rather than throwing.
		if (start < 0 || end < 0 || start > length || end > length || start > end) {
			throw new StringIndexOutOfBoundsException();
		}
		char[] chars = new char[end - start];
		int index = 0;
		for (int i = start; i < end; i++) {
			chars[index ++] = charAt(i);
		}
		return new String(chars);
	}

	public void replace(int start, int end, String str) {
		// An end past the buffer is clamped to length, but a start past it or after end throws.
		if (start < 0 || start > length || start > end) {
			throw new StringIndexOutOfBoundsException();
		}
		if (end > length) {
			end = length;
		}

		// 文字列を置き換える
		if (end == length) {
			// 末尾の場合
			delete(start, end);
			append(str);
		} else {
			// 途中の場合
			int space = str.length() - (end - start);
			// space is the replacement length minus the range length.
			if (space <= 0) {
				// 置換文字列が置換範囲より短いか同じ長さ
				delete(end + space, end);
				for (int i = 0; i < str.length(); i ++) {
					setCharAt(start + i, str.charAt(i));
				}
			} else {
				// 移動して追加
				delete(start, end);
				insert(start, str);
			}
		}
	}
}
