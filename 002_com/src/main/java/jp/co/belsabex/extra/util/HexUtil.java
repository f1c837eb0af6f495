/*
 * Static helpers for comparing byte ranges and for printing hex dumps and hex strings. Each dump
 * prints rows of an eight-digit uppercase offset, the hex values with a "- " separator in the
 * middle, and then an ASCII column in which bytes 32 to 126 are shown as characters and every
 * other byte as '.'. The lowercase and uppercase converters share one loop shape, filling a char
 * array from its last digit backwards, four bits at a time, through get4b or get4bUpper.
 */
package jp.co.belsabex.extra.util;

/**
 *バイナリデータ比較・ダンプ表示を提供するメソッドを
 *集めたクラスです。<br>
 *このクラスのメソッドはすべてスタティックです。<br>
 *インスタンス化できません。
 */
public final class HexUtil {
	private HexUtil()
	{}
	/**
	 * バイナリ配列の比較。<br>
	 * @param val1 比較対象バイナリデータ１
	 * @param val2 比較対象バイナリデータ２
	 * @return val1とval2の全データ値が等しい（配列の長さが違う場合も）
	 */
	public static boolean compare( byte[] val1, byte[] val2 )
	{
		// Arrays of different lengths are unequal without looking at their contents; otherwise
		// every element is compared.
		if ( val1.length != val2.length ) {
			return false;
		} else {
			return compare( val1, 0, val2, 0, val1.length );
		}
	}
	/**
	 * バイナリ配列の比較。<br>
	 * @param val1 比較対象バイナリデータ１
	 * @param pos1 val1の先頭オフセット
	 * @param val2 比較対象バイナリデータ２
	 * @param pos2 val2の先頭オフセット
	 * @param len データ比較数(バイト数)
	 * @return val1とval2の全データ値が等しい（配列の長さが違う場合も）
	 */
	public static boolean compare( byte[] val1, int pos1, byte[] val2, int pos2, int len )
	{
		// A length of zero returns true; any offset plus length past the end of either array
		// raises ArrayIndexOutOfBoundsException.
		if ( len < 0 ) throw new IllegalArgumentException("length less than zero.");
		for ( ; len != 0; len-- ) {
			if ( val1[pos1++] != val2[pos2++] ) return false;
		}
		return true;
	}
	/**
	 * バイナリ配列ダンプ。<br>
	 * Java VM標準出力に１６進ダンプ表示する。
	 * @param dat ダンプ対象配列
	 */
	public static void dump( byte[] dat )
	{
		dump( dat, 0, dat.length );
	}
	/**
	 * バイナリ配列ダンプ。<br>
	 * Java VM標準出力に１６進ダンプ表示する。
	 * @param dat ダンプ対象配列
	 * @param pos ダンプ対象配列の先頭オフセット
	 * @param len ダンプデータ数(バイト数）
	 */
	public static void dump( byte[] dat, int pos, int len )
	{
		char[] chary = null;
		// bpos is only the printed row label; it starts at pos, so the labels show positions in
		// the array rather than counts from the start of the dump.
		int bpos = pos;
		for ( int idx = 0; idx < len; idx++, pos++ ) {
			int off = idx % 16;
			if ( off == 0 ) {
				if ( chary == null ) {
					chary = new char[ 16 ];
				} else {
					// The ASCII column of a row is printed only when the next row begins or after
					// the loop, so chary is null just before the first row.
					System.out.println( ": " + new String( chary ) );
				}
				for ( int i = 0; i < chary.length; i++ ) {
					chary[i] = ' ';
				}
				System.out.print( toHexStringUpper(bpos) + ": " );
				bpos += 16;
			} else if ( off == 8 ) {
				System.out.print( "- " );
			}
			// Bytes are signed, so values from 0x80 upward are negative and shown as '.'.
			chary[off] = (dat[pos] >= 32 && dat[pos] < 127) ? (char)dat[pos] : '.';
			System.out.print( toHexStringUpper(dat[pos]) + " " );
		}
		if ( chary != null ) {
			// Each missing byte would have taken three characters, and a last row of fewer than
			// nine bytes also lacks the two-character "- ". For example, len 20 leaves 4 bytes,
			// giving (16-4)*3+2 = 38 spaces. A len of 0 prints nothing.
			int off = len % 16;
			if ( off != 0 ) {
				int b = (16 - off) * 3;
				if ( off < 9 ) b += 2;
				for ( ; b != 0; b-- ) System.out.print( ' ' );
			}
			System.out.println( ": " + new String( chary ) );
		}
	}
	/**
	 * intダンプ表示。<br>
	 * @param dat ダンプ表示int値配列
	 */
	public static void dump( int[] dat )
	{
		dump( dat, 0, dat.length );
	}
	/**
	 * バイナリ配列ダンプ。<br>
	 * Java VM標準出力に１６進ダンプ表示する。<br>
	 * @param dat ダンプ対象配列
	 * @param pos 表示する先頭アドレス
	 * @param len ダンプデータ数(ワード数）
	 */
	public static void dump( int[] dat, int pos, int len )
	{
		char[] chary = null;
		for ( int idx = 0; idx < len; idx++ ) {
			int off = idx % 4;
			if ( off == 0 ) {
				if ( chary == null ) {
					chary = new char[ 16 ];
				} else {
					System.out.println( ": " + new String( chary ) );
				}
				for ( int i = 0; i < chary.length; i++ ) {
					chary[i] = ' ';
				}
				// pos only sets the printed start label and grows by 16 per row of four words; the
				// words themselves are always read from dat[0] onward.
				System.out.print( toHexStringUpper(pos) + ": " );
				pos += 16;
			} else if ( off == 2 ) {
				System.out.print( "- " );
			}
			// The four bytes of each word go into the ASCII column from the most significant byte
			// down, at positions off*4 to off*4+3.
			chary[off*4+0] = ((dat[idx]>>24&0xff) >= 32 && (dat[idx]>>24&0xff) < 127) ? (char)(dat[idx]>>24&0xff) : '.';
			chary[off*4+1] = ((dat[idx]>>16&0xff) >= 32 && (dat[idx]>>16&0xff) < 127) ? (char)(dat[idx]>>16&0xff) : '.';
			chary[off*4+2] = ((dat[idx]>>8&0xff) >= 32 && (dat[idx]>>8&0xff) < 127) ? (char)(dat[idx]>>8&0xff) : '.';
			chary[off*4+3] = ((dat[idx]>>0&0xff) >= 32 && (dat[idx]>>0&0xff) < 127) ? (char)(dat[idx]>>0&0xff) : '.';
			System.out.print( toHexStringUpper(dat[idx]) + " " );
		}
		if ( chary != null ) {
			int off = len % 4;
			if ( off != 0 ) {
				// Each missing word would have taken nine characters, eight hex digits plus a
				// space; the "- " comes before the third word, so it is missing when one or two
				// words remain.
				int b = (4 - off) * 9;
				if ( off < 3 ) b += 2;
				for ( ; b != 0; b-- ) System.out.print( ' ' );
			}
			System.out.println( ": " + new String( chary ) );
		}
	}
	private static char get4b( int val )
	{
		val &= 0x0f;
		return (val < 10) ? (char)('0' + val) : (char)('a' + val - 10);
	}
	private static char get4bUpper( int val )
	{
		val &= 0x0f;
		return (val < 10) ? (char)('0' + val) : (char)('A' + val - 10);
	}
	/**
	 * ８ビット整数を１６進文字列に変換する。
	 * @param b 変換対象バイナリ
	 * @return ２文字のHEXコード文字列（クオートなし）
	 */
	public static String toHexString( byte b )
	{
		// The byte is sign-extended, but only its low two nibbles are used, so -1 gives "ff".
		int val = b;
		char[] arr = new char[2];
		for ( int i = arr.length-1; i >= 0; i-- ) {
			arr[i] = get4b( val );
			val >>= 4;
		}
		return	new String( arr );
	}
	/**
	 * ８ビット整数を１６進文字列に変換する。
	 * @param b 変換対象バイナリ
	 * @return ２文字のHEXコード文字列（クオートなし）
	 */
	public static String toHexStringUpper( byte b )
	{
		int val = b;
		char[] arr = new char[2];
		for ( int i = arr.length-1; i >= 0; i-- ) {
			arr[i] = get4bUpper( val );
			val >>= 4;
		}
		return	new String( arr );
	}
	/**
	 * ３２ビット整数を１６進文字列に変換する。
	 * @param val 変換対象バイナリ
	 * @return ８文字のHEXコード文字列（クオートなし）
	 */
	public static String toHexString( int val )
	{
		char[] arr = new char[8];
		for ( int i = arr.length-1; i >= 0; i-- ) {
			arr[i] = get4b( val );
			val >>= 4;
		}
		return	new String( arr );
	}
	/**
	 * ３２ビット整数を１６進文字列に変換する。
	 * @param val 変換対象バイナリ
	 * @return ８文字のHEXコード文字列（クオートなし）
	 */
	public static String toHexStringUpper( int val )
	{
		char[] arr = new char[8];
		for ( int i = arr.length-1; i >= 0; i-- ) {
			arr[i] = get4bUpper( val );
			val >>= 4;
		}
		return	new String( arr );
	}
	public static String toHexString( long val )
	{
		char[] arr = new char[16];
		for ( int i = arr.length-1; i >= 0; i-- ) {
			// The cast keeps the low bits for get4b, and sixteen shifts of four cover all 64 bits,
			// so the sign fill of >> never reaches the output.
			arr[i] = get4b( (int)val );
			val >>= 4;
		}
		return	new String( arr );
	}
	public static String toHexStringUpper( long val )
	{
		char[] arr = new char[16];
		for ( int i = arr.length-1; i >= 0; i-- ) {
			arr[i] = get4bUpper( (int)val );
			val >>= 4;
		}
		return	new String( arr );
	}
}
