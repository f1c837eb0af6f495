/*
 * Exception for an array index outside its bounds, with optional message.
 */
package java.lang;

/** 
 *	ArrayIndexOutOfBoundsException の完全な定義です。
 *	
 */
public class ArrayIndexOutOfBoundsException
	extends IndexOutOfBoundsException {
	
	public ArrayIndexOutOfBoundsException() {}
	public ArrayIndexOutOfBoundsException(String s) { super(s); }
}
