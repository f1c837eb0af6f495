/*
 * Linkage error raised when static initialization fails, with optional message.
 */
package java.lang;

/** 
 *	ExceptionInInitializerError の完全な定義です。
 *	
 */
public class ExceptionInInitializerError
	extends LinkageError {

	public ExceptionInInitializerError() {}
	public ExceptionInInitializerError(String s) { super(s); }
}
