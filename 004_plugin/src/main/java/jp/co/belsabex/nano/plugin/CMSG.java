/*
 * Holds the plugin's Japanese UI text as static constants, grouped by screen: the preference page,
 * the CAP project property page, the new-project wizard, the classpath container page, launch
 * messages and the launch configuration's main tab. Each preference group pairs a field label, a
 * browse button label and a file or folder dialog title. A few values are derived from others when
 * the class initialises, and two static methods build launch titles from a project name.
 */
package jp.co.belsabex.nano.plugin;

/**
 * ユーザー・インターフェースデザインをハードコーディングするための、デザイン定数クラス。<br>
 * <br>
 */
class CMSG {

	/**
	 * Private and empty so the class is never instantiated; every member is used through the class
	 * name.
	 */
	private CMSG() {
	}

	/** プリファレンス・ページの SDKディレクトリ */
	static public final String PREF_0_TEXTFIELD_SDKDIR = "SDKインストール・フォルダ(&S):";
	/** プリファレンス・ページの SDKディレクトリ のテキスト入力欄右隣のボタン */
	static public final String PREF_0_BTN_TO_OPEN_FILEDIALOG_B = "参照(&B)...";
	/** プリファレンス・ページの SDKディレクトリ の参照ボタンを押した際に表示されるディレクトリ選択ダイアログボックスのタイトル */
	static public final String PREF_0_FILEDIALOG_SDKDIR = "SDKインストール・フォルダを選択してください。";

	/** プリファレンス・ページのロマイザ JAR ファイル */
	static public final String PREF_1_TEXTFIELD_ROMIER_JAR = "ロマイザ／CAP ビルダ JAR ファイル (&R):";
	/** プリファレンス・ページのロマイザ JAR ファイルのテキスト入力欄右隣のボタン */
	static public final String PREF_1_BTN_TO_OPEN_FILEDIALOG_B = "参照(&B)...";
	/** プリファレンス・ページのロマイザ JAR ファイルの参照ボタンを押した際に表示されるファイル選択ダイアログボックスのタイトル */
	static public final String PREF_1_FILEDIALOG_ROMIZER_JAR = "ロマイザ / CAP ビルダ JAR ファイルを選択してください。";

	/** プリファレンス・ページの nanoJBlend 実行ファイル */
	static public final String PREF_2_TEXTFIELD_VMEXEC_EXE = "nanoJBlend 実行ファイル(&E):";
	/** プリファレンス・ページの nanoJBlend 実行ファイルの右隣のボタン */
	static public final String PREF_2_BTN_TO_OPEN_FILEDIALOG_C = "参照(&C)...";
	/** プリファレンス・ページの nanoJBlend 実行ファイルの参照ボタンを押した際に表示されるファイル選択ダイアログボックスのタイトル */
	static public final String PREF_2_FILEDIALOG_VMEXEC_EXE = "使用する nanoJBlend 実行ファイルを選択してください。";

	/** プリファレンス・ページの nanoJBlend デバッグ用実行ファイル */
	static public final String PREF_3_TEXTFIELD_VMEXEC_G_EXE = "nanoJBlend デバッグ用実行ファイル(&J):";
	/** プリファレンス・ページの nanoJBlend デバッグ用実行ファイルの右隣のボタン */
	static public final String PREF_3_BTN_TO_OPEN_FILEDIALOG_D = "参照(&D)...";
	/** プリファレンス・ページの nanoJBlend デバッグ用実行ファイルの選択ダイアログボックスのタイトル */
	static public final String PREF_3_FILEDIALOG_VMEXEC_G_EXE = "使用する nanoJBlend デバッグ用実行ファイルを選択してください。";

	/** プリファレンス・ページの 遠隔実行エージェント */
	static public final String PREF_7_TEXTFIELD_REMOTE_AGENT = "nanoJBlend 遠隔実行エージェント JAR ファイル(&A):";
	/** プリファレンス・ページの 遠隔実行エージェントのテキスト入力欄右隣のボタン */
	static public final String PREF_7_BTN_TO_OPEN_FILEDIALOG_H = "参照(&H)...";
	/** プリファレンス・ページの 遠隔実行エージェント の参照ボタンを押した際に表示されるファイル選択ダイアログボックスのタイトル */
	static public final String PREF_7_FILEDIALOG_REMOTE_AGENT = "使用する nanoJBlend 遠隔実行エージェント JAR ファイルを選択してください。";

	/** プリファレンス・ページの nanoJBlend システムクラスの JAR ファイル */
	static public final String PREF_4_TEXTFIELD_BASECLASSES_JAR = "nanoJBlend システムクラス JAR ファイル(&N):";
	/** プリファレンス・ページの nanoJBlend システムクラス の JAR ファイルのテキスト入力欄右隣のボタン */
	static public final String PREF_4_BTN_TO_OPEN_FILEDIALOG_F = "参照(&F)...";
	/** プリファレンス・ページの nanoJBlend システムクラス の JAR ファイルの参照ボタンを押した際に表示されるファイル選択ダイアログボックスのタイトル */
	static public final String PREF_4_FILEDIALOG_BASECLASSES_JAR = "nanoJBlend システムクラス JAR ファイルを選択してください。";

	/** プリファレンス・ページの nanoJBlend システムクラスのソースの JAR ファイル */
	static public final String PREF_5_TEXTFIELD_BASECLASSES_SRC_JAR = "nanoJBlend システムクラスのソースの JAR ファイル(&M):";
	/** プリファレンス・ページの nanoJBlend システムクラスのソースの JAR ファイル の参照ボタン */
	static public final String PREF_5_BTN_TO_OPEN_FILEDIALOG_G = "参照(&G)...";
	/** プリファレンス・ページの nanoJBlend システムクラスのソースの JAR ファイルの選択ダイアログボックスのタイトル */
	static public final String PREF_5_FILEDIALOG_BASECLASSES_SRC_JAR = "nanoJBlend システムクラスのソースの JAR ファイルを選択してください。";

	/** プリファレンス・ページの nanoJBlend システムクラスのJavadocのフォルダ */
	static public final String PREF_8_TEXTFIELD_BASECLASSES_JAVADOC = "nanoJBlend システムクラスのソースの javadoc フォルダ(&I):";
	/** プリファレンス・ページの nanoJBlend システムクラスのJavadocのフォルダ の参照ボタン */
	static public final String PREF_8_BTN_TO_OPEN_FILEDIALOG_I = "参照(&I)...";
	/** プリファレンス・ページの nanoJBlend システムクラスのJavadocのフォルダの選択ダイアログボックスのタイトル */
	static public final String PREF_8_FILEDIALOG_BASECLASSES_JAVADOC = "nanoJBlend システムクラスのjavadocフォルダを選択してください。";

	/** プロパティ・ページ */
	
    static public final String PROP_1_TEXTFIELD_MODULE_NAME = "CAP モジュール名称(&N):";
    static public final String PROP_2_TEXTFIELD_VENDOR_NAME = "CAP ベンダ名(&V):";
    static public final String PROP_3_TEXTFIELD_VERSION = "CAP バージョン(&R):";
    /**
     * Help text for the version field: two dot-separated numbers, each from 0 to 65535, so 1.0 or
     * 65535.65535 fit the rule while 1 or 1.65536 do not; this constant only describes the rule
     * and enforces nothing.
     */
    static public final String PROP_3_DESCRIPTION_VERSION = "N.N でバージョン番号を記述します。(N は 0 ～ 65535 の数値が指定できます。）";
    
    static public final String PROP_4_CHKBOX_ENTRY_TYPE = "モジュールのエントリの選択(&S):";
    /**
     * Explains the entry choice: pick the entry-method option when a method in the module is to be
     * called, or the none option for a library module.
     */
    static public final String PROP_4_DESCRIPTION_ENTRY_TYPE = 
            "モジュールの使い方として、モジュール内の特定メソッドをコールする場合は「エントリ・メソッドの呼び出し」を、\n"+
            "ライブラリのモジュールであれば「無し」を選択してください。";
    /**
     * The three entry-type options; PROP_5 and PROP_6 below give the method-name and class-name
     * field labels.
     */
    static public final String PROP_4_1_ENTRY_TYPE_INVOKE_METHOD = "エントリ・メソッドの呼び出し(&1)";
    static public final String PROP_4_2_ENTRY_TYPE_NEW_INSTANCE = "エントリ・クラスのインスタンス生成(&2)";
    static public final String PROP_4_3_ENTRY_TYPE_NONE = "無し(&2)";

    static public final String PROP_5_TEXTFIELD_ENTRY_METHOD_NAME = "エントリ・メソッド名(&E):";
    static public final String PROP_6_TEXTFIELD_ENTRY_CLASS_NAME = "エントリ・クラス名(&E):";

    static public final String PROP_7_TEXTFIELD_KEPP_CLASSES = "強制的に組み込むクラスの指定(&C)";
    static public final String PROP_7_DESCRIPTION_KEEP = 
            "参照されないクラスは通常CAPイメージに登録されませんが、強制的に登録するクラスを指定します。\n"+ 
            "パッケージの区切りは'.'ではなく'/'で表します。また、クラス名にワイルドカード'*'を使用することができます。\n"+
            "複数のクラスを指定する場合は、クラス間をスペースで区切ってください。"
            ;
    /**
     * Label for naming other loadable applications that the CAP image depends on.
     */
    static public final String PROP_8_TEXTFIELD_DEP_MODULE = "CAPイメージが依存する別のローダブルアプリケーション(&M)";
	/** 「終了」を表す UI 上の表示文字列*/
    static public final String END = "終了";
    /**
     * Built from END when the class initialises, giving "<終了>", so changing END changes both.
     */
    static public final String LT_END_GT = "<" + END + ">";
	/** ローダブル・アプリケーションの表示名*/
    static public final String NANO_LOADABLE_APPLICATION = "nanoJBlend ローダブル・アプリケーション";
    
    /** ファイルダイアログのフィルター設定 */
    static public final String[] FILEDIALOG_FILTERNAME_JAR = new String[] { "JAR ファイル", "すべて" };
    /**
     * Each extension array matches its name array by position: index 0 pairs "JAR ファイル" with
     * "*.jar" and index 1 pairs "すべて" with "*", so a pair must keep the same length and order.
     */
    static public final String[] FILEDIALOG_FILTEREXTENTION_JAR = new String[] { "*.jar", "*" };
    static public final String[] FILEDIALOG_FILTERNAME_EXE = new String[] { "EXE ファイル", "すべて" };
    /**
     * Same pairing for executables: "EXE ファイル" with "*.exe", "すべて" with "*".
     */
    static public final String[] FILEDIALOG_FILTEREXTENTION_EXE = new String[] { "*.exe", "*" };
    

    /** プロジェクト作成ウィザードのタイトルバーの文字列 */
    static public final String WIZARD_TITLE = "新規 nanoJBlend ローダブル・アプリケーションのプロジェクト";            
    /** プロジェクト作成ウィザードのヘッダーの文字列 */
    static public final String WIZARD_CREATE_NEW_PROJECT = "新規プロジェクトの作成";
    /** プロジェクト作成ウィザードのメインページの説明の文字列 */
    static public final String WIZARD_INPUT_PROJECT_NAME = "プロジェクト名を入力してください。";
    /** プロジェクト作成ウィザードのメインページの名称の文字列 */
    static public final String WIZARD_MAIN_PAGE = "メイン・ページ";


	/** nanoJBlend ライブラリ JAR コンテナ名 */
	static protected final String CLASSPATH_CONTAINER_NAME = "nanoJBlend Base Classes";	
    /** nanoJBlend ライブラリ JAR コンテナのページ・タイトル */
    static public final String CLSCONTAINER_PAGE_TITLE = CLASSPATH_CONTAINER_NAME;
    /** nanoJBlend ライブラリ JAR コンテナの説明 */
    static public final String CLSCONTAINER_ADD_TO_CLASSPATH = CLASSPATH_CONTAINER_NAME + " をクラスパスに追加します。";

    /** 操作ログの表示 */
    static public final String LAUNCHMSG_CAPFILE_NEED_NOT_BE_BUILT = "CAP ファイルをビルドする必要はありません。\n（最新の状態で生成済み）";
    
    /** 起動時やDIALOGのエラーメッセージの表示 */    
    static public final String LAUNCHERR_NO_ROMIZER_JAR = "ロマイザ / CAP ビルダ JAR ファイルが設定されておりません。";
    /**
     * Each message names the one setting that is missing or invalid, so the user knows which field
     * to correct.
     */
    static public final String LAUNCHERR_MODULE_NAME_IS_NOT_SPECIFIED = "CAP モジュール名が設定されておりません。";
    static public final String LAUNCHERR_VENDER_NAME_IS_NOT_SPECIFIED = "CAP モジュールのベンダ名が設定されておりません。";
    static public final String LAUNCHERR_VERSION_IS_WRONG = "CAP モジュールバージョンが不正です。";
    static public final String LAUNCHERR_BAD_PROPERTY_INFO = "プロパティの情報が不正です。";
    static public final String LAUNCHERR_BAD_ENTRY_METHOD = "エントリ・メソッドが不正です。";
    /**
     * Failures are split three ways: CAP generation, the debug executable and the normal
     * executable, matching the two executables chosen on the preference page.
     */
    static public final String LAUNCHERR_FAILED_ON_CAP_BUILD             = "CAP ファイルの生成に失敗しました。";
    static public final String LAUNCHERR_FAILED_ON_EXECUTE_ON_DEBUGMODE  = "nanoJBlend デバッグ用実行ファイルの実行に失敗いたしました。";
    static public final String LAUNCHERR_FAILED_ON_EXECUTE               = "nanoJBlend 実行ファイルの実行に失敗いたしました。";
    static public final String LAUNCHERR_NO_REMOTEAGENT_JAR              = "nanoJBlend 遠隔実行エージェント JAR ファイルが設定されておりません。";
    
    
    // 実行時のタイトル
    static public String getLaunchTitleOfDebugModeExecute(String projectname) {
        // Appends a fixed suffix to the project name, e.g. "demo" gives "demo のデバッグモード実行"; a null
        // name gives "null のデバッグモード実行" by Java string concatenation.
        return projectname + " のデバッグモード実行";
    }

    static public String getLaunchTitleOfExecute(String projectname) {
        // Same pattern without the debug wording: "demo" gives "demo の実行".
        return projectname + " の実行";
    }

    
	/** <メイン>タブ */
    static public final String LAUNCHTAB_1_TEXTFIELD_PROJECT_NAME        = "プロジェクト名(&P):";
	/**
	 * Browse button for the project field; it opens a project selection dialog titled and
	 * described by the next two constants.
	 */
	static public final String LAUNCHTAB_1_BTN_TO_OPEN_PROJECTDIALOG_B   = "参照(&B)...";
	static public final String LAUNCHTAB_1_PROJECTDIALOG_TITLE           = "プロジェクト選択";
	static public final String LAUNCHTAB_1_PROJECTDIALOG_MSG             = "プロジェクトを選択してください。";
	/**
	 * Label for the method the launch starts, with a search button beside it.
	 */
	static public final String LAUNCHTAB_2_TEXTFIELD_TARGET_METHOD = "起動対象メソッド(&I):";
	static public final String LAUNCHTAB_2_BTN_TO_OPEN_METHODDIALOG_S    = "検索(&S)...";
    /**
     * Target device choice: local Windows, a remote device over the network, or one over a serial
     * line; the address and serial fields below go with the two remote options.
     */
    static public final String LAUNCHTAB_3_CHKBOX_TARGET_DEVICE          = "ターゲットデバイス選択(&T):";
    static public final String LAUNCHTAB_3_1_WINDOWS                     = "ウィンドウズ(&W)";
	static public final String LAUNCHTAB_3_2_NETWORK                     = "ネットワーク接続のリモート・デバイス(&N)";
	static public final String LAUNCHTAB_3_3_SERIAL                      = "シリアル接続のリモート・デバイス(&C)";
	static public final String LAUNCHTAB_4_TEXTFIELD_NETWORK_ADDR        = "リモート・デバイスのネットワークアドレス(&A):";
	static public final String LAUNCHTAB_4_BTN_TO_CHECK_NETWORK          = "チェック(&P)";
	static public final String LAUNCHTAB_5_TEXTFIELD_SERIAL_DEVICE       = "リモート・デバイスのシリアルデバイス選択(&B):";
	static public final String LAUNCHTAB_5_BTN_TO_CHECK_SERIAL           = "チェック(&Q)";
	
	/**
	 * Name of the launch configuration tab that holds the fields above.
	 */
	static public final String LAUNCHTAB_NAME                            = "メイン・タブ";
}
