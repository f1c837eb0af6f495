/*
 * Boxes an int and parses decimal or radix strings into int. Text output goes through Long's
 * decimal formatter. Both parsers add up digits in a long and stop as soon as the total passes the
 * signed limit, so overflow is caught before the cast back to int.
 */
package java.lang;

/** 
 *	Bootstrap 用の Integer の定義です。
 *	
 */
public final class Integer {
	/** 値です。 */
	private int value;
	
	/** 整数の最大値です。 */
	public static final int MAX_VALUE = 0x7fffffff;
	/** 整数の最小値です。 */
	public static final int MIN_VALUE = 0x80000000;
	
	// コンストラクタです。
	public Integer(int i) {value = i;}
	public Integer(String s) throws NumberFormatException {
		value = parseInt(s);
	}
	public String toString() {
		return Long.longToString(value);
	}
	public static String toString(int value) {
		return Long.longToString(value);
	}
	public static int parseInt(String s) throws NumberFormatException {
		int length;
		if(s == null || (length = s.length()) == 0){
			throw new NumberFormatException();
		}
		long result =0;
		// The limit is MAX_VALUE, or one more for a minus sign, so "-2147483648" passes with
		// result 2147483648 while "2147483648" fails.
		long temp = (long)MAX_VALUE;
		int i = 0;
		int num = 1;
		if (s.charAt(0) == '-') {
			if(length == 1) throw new NumberFormatException();
			num = -1;
			temp +=1;
			i = 1;
		}
		for( ;i < length; i++ ){
			// Any character other than 0 to 9, including '+', gives c outside 0..9 and is rejected
			// after the add; the long total keeps that add from overflowing.
			int c = s.charAt(i) - '0';
			result = result*10 + c;
			if(c<0 || c>9|| result > temp) throw new NumberFormatException();
		}
		result = num * result;
		return (int)result;
	}
	public static int parseInt(String s, int radix) throws NumberFormatException {
		int length;
		if(s == null || (length = s.length()) == 0 || radix < 2 || radix > 36){
			throw new NumberFormatException();
		}
		long result =0;
		long temp = (long)MAX_VALUE;
		int i = 0;
		int num = 1;
		if (s.charAt(0) == '-') {
			if(length == 1) throw new NumberFormatException();
			num = -1;
			temp+=1;
			i = 1;
		}
		for(;i < length; i++ ){
			char c = s.charAt(i);
			// A character that is not a digit or letter keeps a equal to radix, so the check below
			// always rejects it; with radix 16, "ff" gives 15*16+15 = 255.
			int a = radix;
			if(c >= '0' && c <= '9'){
				a = c - '0';
			}else if (c >= 'a' && c <= 'z'){
				a = c - 'a' + 10;
			}else if (c >= 'A' && c <= 'Z'){
				a = c - 'A' + 10;
			}
			result = result*radix+a;
			if(a >= radix || result>temp) throw new NumberFormatException();
		}
		result = num*result;
		return (int) result;
	}
	public static Integer valueOf(int i) {
		return new Integer(i);
	}
	public static Integer valueOf(String s) throws NumberFormatException {
		return new Integer(parseInt(s));
	}
	public static Integer valueOf(String s, int radix) throws NumberFormatException {
		return new Integer(parseInt(s, radix));
	}
	public int intValue() {
		return (int)value;
	}
	public boolean equals(Object obj) {
		try {
			return (value == ((Integer)obj).value);
		} catch(Throwable t) {
			return false;
		}
	}
	public int hashCode() {
		return value;
	}
}
