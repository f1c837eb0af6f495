package java.lang;

/** 
 *	Bootstrap 用の Math の定義です。
 *	
 */
public final class Math {
	private Math(){}
	/** 
	 *	絶対値を返します。
	 *	
	 */
	public static int abs(int i) {
		// MIN_VALUE stays negative, because negating it overflows back to itself.
		if (i < 0) {
			return -1 * i;
		}else {
			return i;
		}
	}
	/** 
	 *	絶対値を返します。
	 *	
	 */
	public static long abs(long l) {
		// Long.MIN_VALUE stays negative, because negating it overflows back to itself.
		if (l < 0) {
			return -1 * l;
		}else {
			return l;
		}
	}
	/** 
	 *	a と b の小さい方を返します。
	 *	
	 */
	public static int min(int a, int b) {
		return (a > b ? b: a);
	}
	/** 
	 *	a と b の大きい方を返します。
	 *	
	 */
	public static int max(int a, int b) {
		return (a > b ? a: b);
	}
	/** 
	 *	a と b の小さい方を返します。
	 *	
	 */
	public static long min(long a, long b) {
		return (a > b ? b: a);
	}
	/** 
	 *	a と b の大きい方を返します。
	 *	
	 */
	public static long max(long a, long b) {
		return (a > b ? a: b);
	}
}
