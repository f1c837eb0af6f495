/*
 * Holds compile-time settings; SYSTEM_PROPERTIES alternates names and values, so each even index
 * is a property name and the next index is its value.
 */
package jp.co.belsabex.conf;

/**
 * 共通設定値
 */
public final class C {
/**
 * Private, so the class only holds constants.
 */
private C() {}

/**
 * システムプロパティ設定（AVMにシステムプロパティ名と値を問い合わせる場合はここに設定する）
 */
public static final String SYSTEM_PROPERTIES[] = {
	"line.separator", "\n",
	"os.name", "Windows"
	};

/**
 * ファイルシステムの実装で「ディレクトリが存在してもファイルが無い」時、
 * falseを返すか、trueを返すか。
 */
public static final boolean	ENABLE_FILESYSTEM_DIRECTORY = true;

/**
 * 拡張画像Decoderを使用する。
 */
public static final boolean	USE_EXT_IMAGE_DECODER = true;

/**
 * COMM API(javax.comm)
 */
public static final boolean	SUPPORT_COMM = false;

/**
 * 拡張テキスト入力を使用する。
 */
public static final boolean	USE_EXT_TEXTINPUT = false;


}
