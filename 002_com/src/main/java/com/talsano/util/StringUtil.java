/*
 * Null-safe string helpers: a hex round trip that turns each char into four uppercase hex digits
 * and back, three lazy splitting iterators, literal replace, hex dumps of bytes, and
 * NUL-terminated string building. The iterators compute the next boundary in hasNext, so hasNext
 * must be called before every next.
 */
package com.talsano.util;

import java.util.Iterator;

public class StringUtil
{
    public static boolean isEmpty(String str)
    {
        if (str == null || str.equals("")) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Returns str, or dflt when str is null.
     */
    public static String nvl(String str, String dflt)
    {
        return (str != null) ? str : dflt;
    }

	/**
	 * Example: "A" (U+0041) becomes "0041"; a null or empty input returns null.
	 */
	public static String convToAsciiByte(String s)
	{
		char[] hexTable = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
		String ret = null;
		
		if (isEmpty(s)) {
			return null;
		}
		else
		{
			StringBuilder bb = new StringBuilder(s.length() * 4);
			char tmpChar;

			for (int i = 0; i < s.length(); i++)
			{
				tmpChar = s.charAt(i);
				bb.append(hexTable[(tmpChar & 0xf000) >> 12]);
				bb.append(hexTable[(tmpChar & 0x0F00) >>  8]);
				bb.append(hexTable[(tmpChar & 0x00F0) >>  4]);
				bb.append(hexTable[ tmpChar & 0x000F]);
			}
			
			ret = bb.toString();
		}
		
		return ret;
	}

	/**
	 * Reverses convToAsciiByte, copying CR and LF through as they are. Example: "0041\n0042"
	 * becomes "A\nB". Each other run must come in whole groups of four, because charAt past the
	 * end throws StringIndexOutOfBoundsException.
	 */
	public static String convFromAsciiByte(String s)
	{
		String ret = null;

		if (isEmpty(s)) {
			return null;
		}
		else
		{
			StringBuilder bb = new StringBuilder(s.length() / 4);
			int i = 0;

			while (i < s.length())
			{
				if (s.charAt(i) == '\r') {
					bb.append('\r');
					i++;
				}
				else if (s.charAt(i) == '\n') {
					bb.append('\n');
					i++;
				}
				else {
					bb.append((char)(((Character.digit(s.charAt(i), 16) & 0x00F) << 12) |
									 ((Character.digit(s.charAt(i + 1), 16) & 0x00F) <<  8) |
									 ((Character.digit(s.charAt(i + 2), 16) & 0x00F) <<  4) |
									 ((Character.digit(s.charAt(i + 3), 16) & 0x00F))));
					i = i + 4;
				}
			}
			
			ret = bb.toString();
		}
		
		return ret;
	}

	/**
	 * Example with split ",": for "a,b", hasNext sets endIndex to 1 and next returns "a" with
	 * beginIndex moved to 2; hasNext then finds -1, next returns the tail "b", and the following
	 * hasNext returns false.
	 */
	private static class StringSplitIterator implements Iterator<String>
	{
	    @SuppressWarnings("unused")
        private static final String CLASS_NAME = "StringSplitIterator"; //$NON-NLS-1$

	    protected String str = null;
	    protected String split = null;
	    protected int beginIndex = 0;
	    protected int endIndex = 0;

	    public StringSplitIterator(String str, String split)
	    {
	        this.str = str;
	        this.split = split;
	    }
	    public boolean hasNext()
	    {
	        if (StringUtil.isEmpty(str)) {
	            return false;
	        }
	        else if (endIndex < 0) {
	            return false;
	        }
	        else {
	            // Re-searches from beginIndex on every call, so endIndex is only valid for the
	            // next call to next.
	            endIndex = str.indexOf(split, beginIndex);
	            return true;
	        }
	    }
	    public String next()
	    {
	        String ret = null;

	        if (endIndex < 0) {
	            ret = str.substring(beginIndex);
	        }
	        else {
	            ret = str.substring(beginIndex, endIndex);
	            // Skips past the whole separator, so the separator is dropped from the output.
	            beginIndex = endIndex + split.length();
	        }

	        return ret;
	    }
	    public void remove()
	    {
	        throw new UnsupportedOperationException();
	    }
	}

	public static Iterator<String> split(String str, String split)
	{
	    return new StringSplitIterator(str, split);
	}

	// 区切り文字列を次の要素の先頭に残したまま分割する
	private static class StringSplitExIterator extends StringSplitIterator {

		public StringSplitExIterator(String str, String split) {
			super(str, split);
		}


		@Override
		public boolean hasNext() {

			if (StringUtil.isEmpty(str)) {
				return false;
			} else if (endIndex < 0) {
				return false;
			} else {
				// Searching from beginIndex + 1 skips the separator that the previous piece left
				// at beginIndex. Example with ";": "a;b;c" yields "a", ";b", ";c".
				endIndex = str.indexOf(split, beginIndex + 1);
				return true;
			}
		}

		@Override
		public String next() {

			if( endIndex == 0 ){
				return "";
			}

			String ret = null;

			if (endIndex < 0) {
				ret = str.substring(beginIndex);
			} else {
				ret = str.substring(beginIndex, endIndex);
				// beginIndex lands on the separator itself, so the separator becomes the first
				// character of the next piece.
				beginIndex = endIndex;
			}

			return ret;
		}

	}

	public static Iterator<String> splitEx(String str, String split) {
		return new StringSplitExIterator(str, split);
	}

	public static Iterator<String> split4AtCmd(String str) {

		return new AtCmdResultIterator(str);
	}

	// 二重引用符の外にある","で文字列を区切る
	private static class AtCmdResultIterator implements Iterator<String> {

		private String msg = null;
		private int beginIndex = 0;
		private int endIndex = 0;

		public AtCmdResultIterator(String msg) {
			this.msg = msg;
		}

		public boolean hasNext() {
			// もうこれ以上分割する必要はない。
			if (this.endIndex == msg.length()) {
				return false;

			} else {

				// The quote state restarts at beginIndex on each call, which is correct only
				// because every boundary found lies outside quotes.
				boolean isStart = false;
				int i = this.beginIndex;
				for (; i < msg.length(); i++) {

					char analyseChar = msg.charAt(i);
					// 二重引用符が現れるたびに符号を反転させる
					if (analyseChar == '"') {
						isStart = !isStart;
					}
					// 二重引用符内のカンマは無視
					if (!isStart) {
						// カンマが見つかった
						if (analyseChar == ',') {
							this.endIndex = i;
							break;
						}
					}
				}

				// カンマが見つからなければ最後尾までを取り出す
				if (i >= msg.length()) {
					this.endIndex = msg.length();
				}
			}
			return true;
		}

		public String next() {
			String ret = null;
			ret = new String(msg.substring(this.beginIndex, this.endIndex));
			// Moves past the comma; after the last piece beginIndex is length + 1, and hasNext
			// stops because endIndex equals the length.
			this.beginIndex = endIndex + 1;
			return ret;
		}

		public void remove() {
		}

	}

	/**
	 * Scanning resumes after the inserted text, so a replacement that contains the target is not
	 * matched again. Example: replace("aa", "a", "ab") gives "abab".
	 */
	public static String replace(String src, String targetStr, String replaceStr)
	{
	    int targetIndex;
	    StringBuffer ssb = new StringBuffer(src);

	    for (targetIndex = 0; ; ) {
	        targetIndex = ssb.toString().indexOf(targetStr, targetIndex);
	        if (targetIndex < 0) {
	            return ssb.toString();
	        }

	        ssb.delete(targetIndex, targetIndex + targetStr.length());
	        ssb.insert(targetIndex, replaceStr);
	        targetIndex += replaceStr.length();
	    }
	}

	public static String replaceFirst(String src, String targetStr, String replaceStr)
	{
	    int startPos = src.indexOf(targetStr, 0);
	    if (startPos < 0) {
	        return src;
	    }

	    StringBuffer sb = new StringBuffer(src);
	    sb.delete(startPos, startPos + targetStr.length());
	    sb.insert(startPos, replaceStr);

	    return sb.toString();
	}

	/**
	 * Example: {10, -1} becomes "0A FF ", with a space after every byte including the last;
	 * masking with 0xFF maps -1 to 255.
	 */
	public static String byteToHexString(byte[] bytes) {
		char[] hexTable = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };

		StringBuilder sb = new StringBuilder(bytes.length * 3);

		for (byte b : bytes) {
			sb.append(hexTable[(b & 0xFF) / 16]);
			sb.append(hexTable[(b & 0xFF) % 16]);
			sb.append(' ');
		}

		return sb.toString();

	}
	
	/**
	 * Stops at the first NUL; with no NUL the whole array is used, and it is decoded with the
	 * platform default charset.
	 */
	public static String newString(byte[] bytes)
	{
		String ret = "";
		int i;
		
		for (i = 0; i < bytes.length; i++) {
			if (bytes[i] == '\0') {
				break;
			}
		}
		ret = new String(bytes, 0, i);
		
		return ret;
	}

	/**
	 * Same NUL rule as the byte version: "ab\0c" gives "ab".
	 */
	public static String newString(char[] chars)
	{
		String ret = "";
		int i;

		for (i = 0; i < chars.length; i++) {
			if (chars[i] == '\0') {
				break;
			}
		}
		ret = new String(chars, 0, i);

		return ret;
	}
}
