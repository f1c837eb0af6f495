/*
 * Single shared instance whose native methods report free and total memory.
 */
package java.lang;

/** 
 *	Runtime はアプリとランタイム環境のインターフェイスです。現在、使用できる
 *	のはメモリ情報の取得だけです。
 *	
 */
public class Runtime {
	/** 
	 *	唯一のインスタンスです。
	 *	
	 */
	private static Runtime runtime = new Runtime();

	/** 
	 *	外部からの生成を禁止します。
	 *	
	 */	
	private Runtime() {	}

	/** 
	 *	インスタンスを返します。
	 *	
	 */
	public static Runtime getRuntime() {
		return runtime;
	}
	/** 
	 *	空きメモリ量を取得します。
	 *	
	 */
	public native long freeMemory();
	/** 
	 *	全メモリ量を取得します。
	 *	
	 */
	public native long totalMemory();
}
