package java.lang;

/** 
 *	NoSuchMethodError の完全な定義です。
 *	
 */
public class NoSuchMethodError
	extends LinkageError {

	public NoSuchMethodError() {}
}
