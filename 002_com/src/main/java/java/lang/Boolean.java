package java.lang;

/** 
 *	Bootstrap 用の Boolean の定義です。
 *	
 */
public final class Boolean {
	/** TRUE です。 */
	public static final Boolean TRUE = new Boolean(true);
	/** FALSE です。 */
	public static final Boolean FALSE = new Boolean(false);

	/** 値です。 */
	private boolean value;

	// コンストラクタです。
	public Boolean(boolean b) {value = b;}
	public String toString() {
		return toString(value);
	}
	public static String toString(boolean b) {
		if (b) {return "true";}
		else {return "false";}
	}
	public boolean booleanValue() {
		return value;
	}
	/**
	 * Returns one of the two shared instances. Matching is case-insensitive, so "TRUE" gives TRUE,
	 * while null or any other text gives FALSE.
	 */
	public static Boolean valueOf(String s) {
		// 文字列が "true" の場合のみ true になります。
		if (s != null && s.equalsIgnoreCase("true")) {
			return TRUE;
		}else {
			return FALSE;
		}
	}
}
