/*
 * Linkage error for a type that cannot be instantiated.
 */
package java.lang;

/** 
 *	InstantiationError の完全な定義です。
 *	
 */
public class InstantiationError
	extends LinkageError {

	public InstantiationError() {}
}
