package jp.co.belsabex.extra.util;

/**
 *java.util.Randomの代用になるクラスです。<br>
 *派生クラスにはnext( int )だけ実装してください。
 */
public abstract class Random
{
	protected abstract int next( int bits );
	/**
	 *32ビット整数の乱数を取得します。<br>
	 *@return 32ビット整数の乱数
	 */
	public int nextInt()
	{
		return	next( 32 );
	}
	/**
	 *long (64ビット）の乱数取得。<br>
	 *@return 64ビット整数の乱数
	 */
	public long nextLong()
	{
		// nextLong puts the first 32-bit value in the high half.
		return	(((long)next(32)) << 32) | (next(32) & 0xFFFFFFFFL);
	}
	/**
	 *乱数のバイナリを返します。<br>
	 * 0-255ではないのでそのままバイナリとして使用しないでください。<br>
	 *@param val byte配列。乱数が格納されます。
	 */
	public void nextBytes( byte[] val )
	{
		nextBytes( val, 0, val.length );
	}
	/**
	 *乱数のバイナリを返します。<br>
	 * 0-255ではないのでそのままバイナリとして使用しないでください。<br>
	 *@param val byte配列。乱数が格納されます。
	 *@param start 格納先頭インデックス
	 *@param len 乱数格納数（バイト数）
	 */
	public void nextBytes( byte[] val, int start, int len )
	{
		// Each next(32) fills four bytes, lowest byte first. A remainder of 1..3 bytes uses one
		// more call and discards its unused bytes; e.g. len 6 takes two calls.
		while ( len > 3 ) {
			int r = next( 32 );
			int i = 0;
			do {
				val[start++] = (byte)r;
				r >>>= 8;
			} while ( ++i < 4 );
			len -= 4;
		}
		if ( len != 0 ) {
			int r = next( 32 );
			do {
				val[start++] = (byte)r;
				r >>>= 8;
			} while ( --len != 0 );
		}
	}
}
