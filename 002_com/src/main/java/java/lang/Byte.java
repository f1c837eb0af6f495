package java.lang;

/** 
 *	Bootstrap 用の Byte の定義です。
 *	
 */
public class Byte {
}
