/*
 * Boxes a long and converts between long and text. Decimal formatting writes into one shared
 * 20-char buffer under a lock, and Integer and Short use it too. Radix formatting sizes its own
 * array, and MIN_VALUE, which has no positive counterpart, comes from a table indexed by radix.
 * Decimal parsing splits the digits into a high part and the last ten digits so that each part can
 * be range-checked without overflow. Radix parsing builds the value toward the sign, checking
 * before each step.
 */
package java.lang;

/** 
 *	Bootstrap 用の Long の定義です。
 *	
 */
public final class Long {
	/** 値です。 */
	private final long value;
	/** long の最大値です。 */
	public static final long MAX_VALUE = 0x7fffffffffffffffL;
	/** long の最小値です。 */
	public static final long MIN_VALUE = 0x8000000000000000L;

	// コンストラクタです。
	public Long(long l) {value = l;}

	// 基数ごとの long の最小値を表す文字列です。
	private static final java.lang.String[] STR_LONG_MIN_VALUES
		= {null, null,
		"-1000000000000000000000000000000000000000000000000000000000000000",
		"-2021110011022210012102010021220101220222",
		"-20000000000000000000000000000000",
		"-1104332401304422434310311213",
		"-1540241003031030222122212",
		"-22341010611245052052301",
		"-1000000000000000000000",
		"-67404283172107811828",
		"-9223372036854775808",
		"-1728002635214590698",
		"-41a792678515120368",
		"-10b269549075433c38",
		"-4340724c6c71dc7a8",
		"-160e2ad3246366808",
		"-8000000000000000",
		"-33d3d8307b214009",
		"-16agh595df825fa8",
		"-ba643dci0ffeehi",
		"-5cbfjia3fh26ja8",
		"-2heiciiie82dh98",
		"-1adaibb21dckfa8",
		"-i6k448cf4192c3",
		"-acd772jnc9l0l8",
		"-64ie1focnn5g78",
		"-3igoecjbmca688",
		"-27c48l5b37oaoq",
		"-1bk39f3ah3dmq8",
		"-q1se8f0m04isc",
		"-hajppbc1fc208",
		"-bm03i95hia438",
		"-8000000000000",
		"-5hg4ck9jd4u38",
		"-3tdtk1v8j6tpq",
		"-2pijmikexrxp8",
		"-1y2p0ij32e8e8"};
	static java.lang.String longToString(long a0) {
		// MIN_VALUE is returned directly because negating it would overflow.
		if(a0 ==MIN_VALUE) return "-9223372036854775808";	// 20 文字一定
		// The buffer is shared and static, so the synchronized block stops concurrent calls from
		// mixing digits; 20 chars hold a sign plus 19 digits.
		char[] a3 = pvtbuff;
		synchronized(a3){

			int a1=0;

			if (a0<0) { a0=-a0; a3[a1++]='-';}

			long os=1;	// 先頭桁の位
			int pt=1;	// 桁数（最大 19）
			long next;

			// Finds the largest power of ten not above a0, with at most 19 digits so os never
			// passes 10^18; for 305 this gives os = 100. For 0, os stays 1 and one '0' is written.
			while ((next=os*10)<=a0) { os=next; if (++pt==19) break;}

			// Peels off digits from the top: 305 / 100 = 3, then 5 / 10 = 0, then 5 / 1 = 5.
			do { 
				long w=a0/os; 
				a0%=os; 
				a3[a1++]=(char)('0'+(char)w); 
			} while((os/=10)!=0);

			return new String(a3,0,a1);
		}
	}
	
	private static final char [] pvtbuff = new char[20]; // 20文字
	
	public String toString() {
		return longToString(value);
	}
	public static String toString(long value) {
		return longToString(value);
	}
	public static String toString(long value, int radix) {
		// An out-of-range radix falls back to 10, which also keeps the table index valid.
		if (radix < Character.MIN_RADIX || radix > Character.MAX_RADIX) {
				radix = 10;
		}

		if (value == MIN_VALUE) {
			return STR_LONG_MIN_VALUES[radix];
		}
				
		int len = 1;
		boolean negative = false;

		if (value < 0) {
			negative = true;
			value = -value;
		}
		long cnt = value;
			
		// Counts the digits: 255 in radix 16 leaves cnt = 15, so len stays 1 and the nonzero check
		// below makes it 2; 256 runs the loop once and reaches 3. For 0, len stays 1 and the loop
		// below writes a single '0'.
		while ((cnt/=radix) >= radix) {
			if((++len)==64){
				break;				// 64bitしかないもんね
			}
		}

		if (cnt != 0) len++;

		// One extra slot holds '-', and len is bumped so that a2 starts at the last index; digits
		// are then written from the right, so -255 in radix 16 gives "-ff".
		char[] buff = new char[len + (negative?1:0)];
		if(negative){
			buff[0]='-';
			++len;
		}
		int a2 = --len;
		
		do {
			long val2 = value%(long)radix;
					
			if ((val2 >= 0) && (val2 <= 9)) {
				buff[a2--] = (char)('0' + (char)val2);
			} else if (val2 >= 10){
				buff[a2--] = (char)('a' + (char)val2 - 10);
			}
					
			value/= radix;
		} while (value > 0);

		return new String(buff);
	}
	public long longValue() {
		return (long)value;
	}
	public boolean equals(Object obj) {
		try {
			return (obj==this || value == ((Long)obj).value);
		} catch(Exception e) {
			return false;
		}
	}

	private static final int MAX_BASE = 10;

	/** 10進の文字列をlongに変換 */
	public static long parseLong(String s) {
		int a0;// 文字列の長さ
		// 入力された文字列の長さをとります　空なら例外を吐きます
		if(s == null || (a0 = s.length()) == 0)	{
			throw new NumberFormatException();
		}
		int a2=0;// 読み取り位置
		int sts=1;// 符号
		if(s.charAt(0)=='-'){
			if(a0==1)throw new NumberFormatException();
			sts=-1;a2=1;
		}
		// 下位 10 桁より上の部分
		long a6=0;
		// Digits above the last ten go into a6, capped at 922337203, the top nine digits of
		// MAX_VALUE.
		if((a0-a2) > MAX_BASE){
			int bpt=a0-MAX_BASE;
			for( ; a2 < bpt; a2++) { 
				int c = s.charAt(a2) - 48;
				a6 = 10 * a6 + c;
				if (c < 0 || c > 9 || a6 > 922337203)	throw new NumberFormatException();
			}
		}
		// 下位 10 桁の上限
		long rsl=0;
		// When the high part is at that cap, the last ten digits may be at most 6854775807, or
		// 6854775808 for a minus sign. Otherwise any ten digits fit.
		long e1 = a6 == 922337203 ? 6854775807L : 9999999999L;
		if(sts < 0) e1 +=1;
		for( ;a2<a0;a2++) { 
			int c = s.charAt(a2) - 48;
			rsl = 10 * rsl + c;
			if (c < 0 || c > 9 || rsl > e1)	
				throw new NumberFormatException();
		}
		// For "-9223372036854775808" the sum wraps to MIN_VALUE and multiplying by -1 leaves it
		// there, which is the wanted result.
		return (a6 * 10000000000L + rsl) * sts;
	}

	public static long parseLong(String val, int base) throws NumberFormatException {
		int	a0, i;
		boolean sts;
		long	a6, rsl;
		long	pt;
		
		if(val == null || (a0 = val.length()) == 0)	throw new NumberFormatException();

		sts = true;
		i=0;
		a6 = java.lang.Long.MAX_VALUE;
		
		if(val.charAt(0)=='-'){
			if(a0==1) throw new NumberFormatException();
			sts = false;
			i=1;
			a6 = java.lang.Long.MIN_VALUE;
		}
		
		rsl = 0;
		pt = base;
		for( ;i<a0;i++) {		
			// Character.digit returns -1 for a bad base as well as for a bad character, so an
			// invalid base fails on the first digit.
			int c = Character.digit(val.charAt(i),base);
			if(c==-1) throw new NumberFormatException();
			if (sts) {
				// Before each multiply, a positive total is checked against (MAX_VALUE - c) /
				// base, and a negative one against (MIN_VALUE + c) / base. A negative total is
				// built downward, so MIN_VALUE can be reached, for example "-8000000000000000" in
				// base 16.
				if(rsl>(long)((a6-c)/pt))
					throw new NumberFormatException();
				rsl = rsl * pt + c;
			} else {
				if(rsl<(long)((a6+c)/pt))
					throw new NumberFormatException();
				rsl = rsl * pt - c;
			}
		}

		return rsl;
	}
	
	public int hashCode() {
		// Combines the high and low 32 bits with XOR.
		return ((int)(value>>>32)) ^ ((int)(value));
	}
	public static Long valueOf(String s) {
		// 文字列をロングに変換して得た結果を渡して代入
		return new Long(parseLong(s));
	}
	public static Long valueOf(long i) {
		return new Long(i);
	}
}
