/*
 * Static access to platform services: native array copying, time and reboot, plus two console
 * streams. System properties come from a fixed array whose keys and values alternate. getProperty
 * scans that array linearly, and getProperties copies it into a new Properties object.
 */
package java.lang;

import java.io.PrintStream;
import java.util.Properties;

import jp.co.belsabex.avm.StdOut;
import jp.co.belsabex.conf.C;

/**
 * システムのいろいろな情報を取得するクラスです.
 */
public final class System{
	/**
	 * Private so that no instances are created; every member is static.
	 */
	private System() {
	}

	public static native void arraycopy(Object src, int srcPos, Object dest, int destPos, int length);
	/**
	 * err and out are separate PrintStream objects, each wrapping its own new StdOut.
	 */
	public final static PrintStream err = new PrintStream(new StdOut());
	public final static PrintStream out = new PrintStream(new StdOut());

    /**
	 * 指定したキー文字列に対応するシステムプロパティーを取得します。システムプロパティーが見つからなかった時にはnullを返します。
	 */
	public static String getProperty(String name){
		if (name == null) {
			throw new NullPointerException();
		}

		// SYSTEM_PROPERTIES はキーと値が交互に並んでいる
		int len = C.SYSTEM_PROPERTIES.length / 2;
		// num counts pairs while i steps over keys; because len is the array length divided by 2,
		// an unpaired last entry is never read.
		for (int i = 0, num = 0; num < len; i += 2, num ++) {
			if (name.equals(C.SYSTEM_PROPERTIES[i])) {
				return C.SYSTEM_PROPERTIES[i + 1];
			}
		}

		return null; //プロパティが定義されていない
	}

	/**
	 * ミリセカンドで現在時刻を返します.
	 * @return ミリセカンドで表した現在時刻
	 */
	public static native long currentTimeMillis();

	/**
	 * 再起動します.
	 */
	public static native void reboot();

    /**
     * システムプロパティーを取得します。
     */
	public static Properties getProperties() {
		int len = C.SYSTEM_PROPERTIES.length / 2;
		Properties prop = new Properties();
		// Builds a fresh Properties on every call, so changes to the returned object do not affect
		// getProperty.
		for (int i = 0, num = 0; num < len; i += 2, num ++) {
			prop.put(C.SYSTEM_PROPERTIES[i],
					 C.SYSTEM_PROPERTIES[i + 1]);
		}
		return prop;
	}

}
