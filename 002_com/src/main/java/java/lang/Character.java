/*
 * Boxes one char and offers static helpers for digit values, digit tests and case mapping over
 * ASCII and the character codes 192 to 255; no static method keeps any state between calls.
 */
package java.lang;

/** 
 *	Bootstrap 用の Character の定義です。
 *	
 */
public final class Character {
	/** 文字の値です。 */
	private char value;
	
	// コンストラクタです。
	public Character(char value) {this.value = value;}

	/** 基数の最大値です。 */
	public static final int MAX_RADIX = 36;
	/** 基数の最小値です。 */
	public static final int MIN_RADIX = 2;
	
	public static final char MAX_VALUE = 0xffff;
	public static final char MIN_VALUE = 0x0000;
	
	public char charValue() {
		return value;
	}
	public String toString() {
		return toString(value);
	}
	public static String toString(char val) {
		char[] ch = new char[1];
		ch[0] = val;
		return new String(ch);
	}
	/**
	 * A null or non-Character argument makes the cast throw, and that exception is caught and
	 * turned into false.
	 */
	public boolean equals(Object obj) {
		try {
			return (obj == this || value == ((Character) obj).value);
		}catch (Exception e) {
			return false;
		}
	}
	public int hashCode() {
		return (int) value;
	}
	/** 
	 *	文字を番号に変換します。
	 *	
	 */
	public static int digit(char c, int radix) {
		// -1 marks a bad radix or a character with no digit value; the check at the end also turns
		// any value at or above the radix into -1, so with radix 16 'f' gives 15 but 'g' gives 16
		// and then -1.
		int value = -1;

		if (radix < MIN_RADIX || radix > MAX_RADIX) {
			return value;
		}

		if (c <= '9') {
			if (c >= '0') {
				value = c - '0';
			}
		} else if (c >= 224) {
			// Codes 224 to 250, skipping 247, count on from 9, so code 224 yields 9 and code 250
			// yields 35.
			if (c <= 250 && c != 247) {
				value = c + 9 - 224;
			}
		} else if (c <= 'Z') {
			if (c >= 'A') {
				value = c + 10 - 'A';
			}
		} else if (c <= 'z') {
			if (c >= 'a') {
				value = c + 10 - 'a';
			}
		} else if (c >= 192 && c <= 218 && c != 215) {
			value = c + 9 - 192;
		}

		if (value >= radix) {
			value = -1;
		}

		return value;
	}
	/** 
	 *	文字が 0 から 9 までに相当するかを調べます。
	 *	
	 */
	public static boolean isDigit(char c) {
		// Besides ASCII digits, four more ranges of ten digit characters count; only range
		// membership is tested.
		if (('0' <= c && c <= '9')
		 || ('０' <= c && c <= '９')
		 || ('٠' <= c && c <= '٩')
		 || ('۰' <= c && c <= '۹')
		 || ('०' <= c && c <= '९')){
			return true;
		}else {
			return false;
		}
	}
	/** 
	 *	小文字かどうかの判定を行います。
	 *	
	 */
	public static boolean isLowerCase(char ch) {
		if (!((ch <= 'z' && ch >= 'a') || (ch >= 223 && ch <= 255 && ch != 247))){
			return false;
		}
		return true;
	}
	/** 
	 *	小文字に変換します。
	 *	
	 */
	public static char toLowerCase(char ch) {
		char val = ch;
		// ASCII capitals and codes 192 to 222 except 215 move up by 32, so 'A' (65) becomes 'a'
		// (97); other characters return unchanged.
		if ((ch <= 'Z' && ch >= 'A') || (ch >= 192 && ch <= 222 && ch != 215)){
			val = (char) (ch + 32);
		}		
		return val; 
	}
	/** 
	 *	大文字かどうかの判定を行います。
	 *	
	 */
	public static boolean isUpperCase(char ch) {
		if (!((ch <= 'Z' && ch >= 'A') || (ch >= 192 && ch <= 222 && ch != 215))){
			return false;
		}
		return true;
	}
	/** 
	 *	大文字に変換します。
	 *	
	 */
	public static char toUpperCase(char ch) {
		char val = ch;
		// The inverse mapping: a to z and codes 224 to 254 except 247 move down by 32.
		if ((ch <= 'z' && ch >= 'a') || (ch >= 224 && ch <= 254 && ch != 247)){
			val = (char) (ch - 32);
		}		
		return val; 
	}
}
