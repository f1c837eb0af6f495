/*
 * Base error type that stores an optional message and calls native makeStackTrace from every
 * constructor to fill stackTrace. printStackTrace prints the class name and message. It then
 * resolves each stack entry through native lookups into class, method and source file names.
 */
package java.lang;

/**
 * 例外とエラーの基底クラスです.
 */

public class Throwable{
	private String message;
	/**
	 * Holds pairs of values: a method position followed by its line number.
	 */
	private int stackTrace[];

	public Throwable(){
		makeStackTrace();
	}

	public Throwable(String message){
		this.message = message;
		makeStackTrace();
	}

	public String getMessage(){
		return message;
	}

	public void printStackTrace(){
		System.err.print(getClassName() + ":");
		if(message != null)
			System.err.print(message);
		System.err.print('\n');

		if(stackTrace == null)
			return;

		// stackTrace はメソッド位置と行番号が交互に並んでいる
		for(int i = 0; i < stackTrace.length; i += 2){
			String className = getMethodClassName(stackTrace[i]);
			String method = getMethodName(stackTrace[i]);
			String srcFile = getSourceFile(stackTrace[i]);
			if(srcFile == null)
				srcFile = "Unknown Source";
			// Prints one frame per pair, e.g. "  at Foo:bar(Foo.java:12)", or "Unknown Source"
			// when no file name is known.
			System.err.println("  at " + className + ":" + method + "(" + srcFile + ":" + stackTrace[i + 1] + ")");
		}
	}

	public String toString(){
		// Combines Object's own toString with the message, printing "null" when no message was
		// given.
		return super.toString() + ":" + message;
	}

	//引数のindexの位置からクラス名を返す
	private native static String getMethodClassName(int index);
	//引数のindexの位置からメソッド名を返す
	private native static String getMethodName(int index);
	//引数のindexの位置からソースファイルの名前を返す
	private native static String getSourceFile(int index);
	private native void makeStackTrace();
}
