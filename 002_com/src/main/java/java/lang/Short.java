/*
 * Boxes a short and parses decimal or radix strings to short.
 */
package java.lang;

/** 
 *	Bootstrapping 用の Short の定義です。
 *
 */
public final class Short {
	public static final short MAX_VALUE = 0x7fff;
	public static final short MIN_VALUE = -0x8000;

	private final short value_;

	public Short(short s) {
		value_ = s;
	}

	public short shortValue() {
		return value_;
	}

	public static short parseShort(String s) throws NumberFormatException {
		// Integer.parseInt applies its own checks first; the range test then rejects values such
		// as 40000 that fit an int but not a short.
		int i = Integer.parseInt(s);

		if( i < MIN_VALUE || i > MAX_VALUE ) {
			throw new NumberFormatException();
		}

		return (short)i;
	}

	public static short parseShort(java.lang.String val, int base) throws NumberFormatException {
		int	i, sts;
		int	rsl, a0, a6;
		int	pt;
		
		if(base<2 || base >36)throw new NumberFormatException();
		if(val == null|| (a0=val.length()) == 0) throw new NumberFormatException();
		
		// The limit is 32767, or 32768 after a minus sign, so "-8000" in base 16 gives -32768.
		sts=1;i=0;a6=java.lang.Short.MAX_VALUE;
	    
		if(val.charAt(0)=='-'){
			if(a0==1)throw new NumberFormatException();
			sts=-1;
			i=1;
			a6++;
		}
		rsl=0;
		pt=base;
		for(;i<a0;i++)
	    {		
			char ch = val.charAt(i);
			// A non-alphanumeric character keeps c equal to the base and is rejected. The total is
			// checked after every digit, so it stays far below int overflow.
			int c = pt;
			if (ch >= '0' && ch <= '9') {
				c = ch - '0';
			} else if (ch >= 'a' && ch <= 'z') {
				c = ch - 'a' + 10;
			} else if (ch >= 'A' && ch <= 'Z') {
				c = ch - 'A' + 10;
			}
			rsl=rsl*pt+c;
			if (c >= pt || rsl > a6) throw new NumberFormatException();
		}
		return (short)(sts*rsl);

	}
	public boolean equals(Object obj) {
		try {
			return (obj == this || value_ == ((Short)obj).value_);
		} catch(Exception e) {
			return false;
		}
	}

	public java.lang.String toString() {
		// Uses Long's shared decimal formatter.
		return Long.longToString(value_);
	}

	public int hashCode() {
		return (int)value_;
	}
}
