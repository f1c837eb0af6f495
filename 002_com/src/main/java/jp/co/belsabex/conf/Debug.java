package jp.co.belsabex.conf;

/**
 * デバッグ設定値
 */
public class Debug {
	/** IO クラス群（jp.co.belsabex.io）のログを表示させるには1にする */
	public static final int	DEBUG_IO = 0;
	/** AVM クラス群（jp.co.belsabex.avm）のログを表示させるには1にする */
	public static final int DEBUG = 0;
}
