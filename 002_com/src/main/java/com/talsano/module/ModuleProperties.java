/*
 * Holds one shared, in-memory snapshot of communication-module state loaded from the fixed path
 * /nano/properties/module.pro. That state covers registered applications, area and signal data,
 * identifiers, PIN settings, system-update status and a set of exception flags with messages.
 * Every field is static and is reached through the single instance that getInstance creates on
 * first use. Its private constructor first resets the fields to zero, false or empty values and
 * then calls getFileProperties to parse the file over them. Setters change only memory and never
 * write back to the file.
 */
package com.talsano.module;

import com.talsano.win.SDKProperties;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/*
 * module.proファイルの内容を保持するクラス
 */
public class ModuleProperties {
	/**
	 * The only instance ever created; building it is also the moment the file is read.
	 */
	private static ModuleProperties instanceModuleProperties = null;
	private static String filename = "/nano/properties/module.pro";
	/**
	 * Filled only by getFileProperties, one entry per APPLICATIONn key found, in key order 1 to 9.
	 */
	private static List<Application> applicationList;	//アプリケーション情報
	/**
	 * Bit mask with FOMA 0x04, HSDPA 0x02 and HSUPA 0x01, so 0x05 means FOMA and HSUPA.
	 */
	private static int areaInfo;	//接続領域情報(ビット単位でFOMA,HSDPA,HSUPAを保持)
	private static int signalStatus;	//電界強度
	private static String IMEI;	//IMEI
	private static String IMEISV;	//IMEISV
	private static String moduleVersion;	//通信モジュールバージョン
	private static int recievedPower;	//受信電力値
	/**
	 * Bit mask with VOICE 0x01 and PACKET 0x02, so both together give 3.
	 */
	private static int regulation;	//通信規制情報
	private static String teleNumber;	//電話番号
	private static String ICCID;	//ICCID
	private static String PIN1Code;	//PIN１コード
	private static String UnlockCode;	//アンロックコード
	private static boolean PIN1Enable;	//PIN1Enableの状態
	private static int PIN1LockCount;	//PIN1のロックカウント
	private static int PIN1FullLockCount;	//PIN1完全ロックカウント
	private static boolean UIM;	//UIM変更情報
	private static int systemUpdateStatus;	//システムアップデート情報
	/**
	 * Starts true and is touched neither by the constructor nor by the file, so it stays true
	 * until setCancelSystemUpdate changes it.
	 */
	private static boolean cancelSystemUpdate = true;
	private static boolean moduleException;	//モジュール例外
	private static String moduleExceptionMessage;
	private static boolean communicationFailureException;	//通信異常例外
	/**
	 * Loaded as 1 unless the file entry supplies a second, numeric token.
	 */
	private static int communicationFailureExceptionStatus;
	private static String communicationFailureExceptionMessage;
	private static boolean deviceException;	//デバイス異常例外
	private static String deviceExceptionMessage;
	private static boolean externalStatusException;	//外部端末例外
	/**
	 * Not read from the file; only the three-argument setExternalStatusException changes it.
	 */
	private static int externalStatusExceptionStatus;
	private static String externalStatusExceptionMessage;
	private static boolean illegalSettingException;	//不正設定例外
	private static String illegalSettingExceptionMessage;
	private static boolean regulationException;	//規制例外
	private static String regulationExceptionMessage;
	/**
	 * Not read from the file; only setTimerExcepiton sets this flag and its message.
	 */
	private static boolean timerException;
	private static String timerExceptionMessage;

	/*
	 * インスタンスを取得
	 */
	public static ModuleProperties getInstance() {
		// Because the fields are static, creating the instance here is what resets and loads all
		// of them; later calls reuse it and never re-read the file.
		if (instanceModuleProperties == null) {
			instanceModuleProperties = new ModuleProperties();
		}
		return instanceModuleProperties;
	}

	/*
	 * アプリケーション情報リストの取得
	 * 　返却値：アプリケーション情報リスト
	 */
	public List<Application> getApplicationList() {
		// Returns the shared list itself, so a caller that adds or removes entries changes what
		// every later caller sees.
		return applicationList;
	}

	/*
	 * 接続領域情報の設定
	 */
	public void setAreaInfo(int info) {
		areaInfo = info;
	}

	/*
	 * 接続領域情報の取得
	 * 　返却値：接続領域情報
	 */
	public int getAreaInfo() {
		return areaInfo;
	}

	/*
	 * 電界強度の設定
	 */
	public void setSignalStatus(int status) {
		// Stored as given, without the 0 to 3 clamp that the file loader applies, so the
		// documented range holds only for loaded values.
		signalStatus = status;
	}

	/*
	 * 電界強度の取得
	 * 　返却値：0～3
	 */
	public int getSignalStatus() {
		return signalStatus;
	}

	/*
	 * IMEIの取得
	 * 　IMEI
	 */
	public String getIMEI() {
		return IMEI;
	}

	/*
	 * IMEISVの取得
	 * 　IMEISV
	 */
	public String getIMEISV() {
		return IMEISV;
	}

	/*
	 * 通信モジュールバージョンの取得
	 * 　返却値：通信モジュールバージョン
	 */
	public String getModuleVersion() {
		return moduleVersion;
	}

	/*
	 * 受信電力値の設定
	 * 　引数：受信電力値
	 */
	public void setRecievedPower(int power) {
		// Stored as given, without the 0 to 75 clamp applied when the file is loaded.
		recievedPower = power;
	}

	/*
	 * 受信電力値の取得
	 * 　返却値：0～75
	 */
	public int getRecievedPower() {
		return recievedPower;
	}

	/*
	 * 通信規制情報の設定
	 * 　引数：通信規制情報
	 */
	public void setRegulation(int reg) {
		regulation = reg;
	}

	/*
	 * 通信規制情報の取得
	 * 　返却値：VOICE = 1/ PACKET = 2 の論理和
	 */
	public int getRegulation() {
		return regulation;
	}

	/*
	 * 電話番号の取得
	 * 　返却値：電話番号
	 */
	public String getTeleNumber() {
		return teleNumber;
	}

	/*
	 * ICCIDの取得
	 * 　返却値：ICCID
	 */
	public String getICCID() {
		return ICCID;
	}

	/*
	 * PIN１コードの設定
	 * 　引数：PIN１コード
	 */
	public void setPIN1Code(String code) {
		PIN1Code = code;
	}

	/*
	 * PIN1コードの取得
	 * 　返却値：設定されているPIN1コード
	 */
	public String getPIN1Code() {
		return PIN1Code;
	}

	/*
	 * アンロックコードの設定
	 * 　引数：アンロックコード
	 */
	public void setUnlockCode(String code) {
		UnlockCode = code;
	}

	/*
	 * アンロックコードの取得
	 * 　返却値：アンロックコード
	 */
	public String getUnlockCode() {
		return UnlockCode;
	}

	/*
	 * PIN1Enableの設定
	 * 　引数　：PIN1Enableの状態
	 */
	public void setPIN1Enable(boolean status) {
		PIN1Enable = status;
	}

	/*
	 * PIN1Enableの取得
	 * 　返却値：PIN1Enableの状態
	 */
	public boolean getPIN1Enable() {
		return PIN1Enable;
	}

	/*
	 * UIM情報の取得
	 * 　返却値：true:挿し替え / false:無し
	 */
	public boolean getUIM() {
		return UIM;
	}

	/*
	 * UIM情報の設定
	 * 　引数　：情報
	 */
	public void setUIM(boolean info) {
		UIM = info;
	}

	/*
	 * PIN1ロックカウントの取得
	 * 　返却値：PIN1ロックカウント
	 */
	public int getPIN1LockCount() {
		return PIN1LockCount;
	}

	/*
	 * PIN1完全ロックカウントの取得
	 * 　返却値：PIN1完全ロックカウント
	 */
	public int getPIN1FullLockCount() {
		return PIN1FullLockCount;
	}

	/*
	 * システムアップデート情報の設定
	 * 　引数：システムアップデート情報
	 */
	public void setSystemUpdateStatus(int info) {
		systemUpdateStatus = info;
	}

	/*
	 * システムアップデート情報の取得
	 * 　返却値：システムアップデート情報
	 */
	public int getSystemUpdateStatus() {
		return systemUpdateStatus;
	}

	/*
	 * システムアップデートのキャンセル可否を設定する
	 * 　引数：true 可能 / false 不可能
	 */
	public void setCancelSystemUpdate(boolean info) {
		cancelSystemUpdate = info;
	}

	/*
	 * システムアップデートのキャンセル可否を取得する
	 * 　返却値：true / false
	 */
	public boolean getCancelSystemUpdate() {
		return cancelSystemUpdate;
	}

	/*
	 * モジュール例外の設定
	 * 　引数　：モジュール例外の状態
	 */
	public void setModuleException(boolean status) {
		// Changes only the flag; the earlier message stays and getModuleExceptionMessage still
		// returns it.
		moduleException = status;
	}

	/*
	 * モジュール例外の設定
	 * 　引数　：true:モジュール例外 / false:正常
	 *  　　　　メッセージ
	 */
	public void setModuleException(boolean status, String msg) {
		moduleException = status;
		moduleExceptionMessage = msg;
	}

	/*
	 * モジュール例外の取得
	 * 　返却値：true / false
	 */
	public boolean getModuleException() {
		return moduleException;
	}

	/*
	 * モジュール例外メッセージの取得
	 * 　返却値：Message
	 */
	public String getModuleExceptionMessage() {
		return moduleExceptionMessage;
	}

	/*
	 * 通信異常の設定
	 * 　引数　：発生状態
	 */
	public void setCommunicationFailureException(boolean status) {
		// Changes only the flag; the stored status and message keep their earlier values.
		communicationFailureException = status;
	}

	/*
	 * 通信異常の設定
	 * 　引数　：発生不発生
	 * 　　　　：どの場合で発生したか
	 */
	public void setCommunicationFailureException(boolean status, int info) {
		communicationFailureException = status;
		communicationFailureExceptionStatus = info;
	}

	/*
	 * 通信異常の設定
	 * 　引数　：true / false
	 * 　　　　：どの場合で発生したか
	 * 　　　　：Message
	 */
	public void setCommunicationFailureException(boolean status, int info, String msg) {
		communicationFailureException = status;
		communicationFailureExceptionStatus = info;
		communicationFailureExceptionMessage = msg;
	}

	/*
	 * 通信異常の取得
	 * 　返却値：true / false
	 */
	public boolean getCommunicationFailureException() {
		return communicationFailureException;
	}

	/*
	 * 通信異常の発生内容の取得
	 * 　返却値：発生内容
	 */
	public int getCommunicationFailureExceptionStatus() {
		return communicationFailureExceptionStatus;
	}

	/*
	 * 通信異常の発生内容メッセージの取得
	 * 　返却値：Message
	 */
	public String getCommunicationFailureExceptionMessage() {
		return communicationFailureExceptionMessage;
	}

	/*
	 * デバイス異常の設定
	 * 　引数　：true / false
	 */
	public void setDeviceException(boolean status) {
		// Changes only the flag and keeps the earlier message.
		deviceException = status;
	}

	/*
	 * デバイス異常の設定
	 * 　引数　：true / false
	 * 　　　　：Message
	 */
	public void setDeviceException(boolean status, String msg) {
		deviceException = status;
		deviceExceptionMessage = msg;
	}

	/*
	 * デバイス異常の取得
	 * 　返却値：発生状態
	 */
	public boolean getDeviceException() {
		return deviceException;
	}

	/*
	 * デバイス異常メッセージの取得
	 * 　返却値：Message
	 */
	public String getDeviceExceptionMessage() {
		return deviceExceptionMessage;
	}

	/*
	 * 外部端末異常の設定
	 * 　引数　：true / false
	 */
	public void setExternalStatusException(boolean status) {
		// Changes only the flag; status and message keep their earlier values.
		externalStatusException = status;
	}

	/*
	 * 外部端末異常の設定
	 * 　引数　：発生状態
	 * 　　　　：どの場合に発生したか
	 * 　　　　：Message
	 */
	public void setExternalStatusException(boolean status, int info, String massage) {
		externalStatusException = status;
		externalStatusExceptionStatus = info;
		externalStatusExceptionMessage = massage;
	}

	/*
	 * 外部端末異常の取得
	 * 　返却値：true / false
	 */
	public boolean getExternalStatusException() {
		return externalStatusException;
	}

	/*
	 * 外部端末異常の発生状況の取得
	 * 　返却値：発生状況
	 */
	public int getExternalStatusExceptionStatus() {
		return externalStatusExceptionStatus;
	}

	/*
	 * 外部端末異常メッセージの取得
	 * 　返却値：Message
	 */
	public String getExternalStatusExceptionMessage() {
		return externalStatusExceptionMessage;
	}

	/*
	 * 不正設定例外発生状態の設定
	 * 　引数　：true / false
	 */
	public void setIllegalSettingException(boolean status) {
		// Changes only the flag and keeps the earlier message.
		illegalSettingException = status;
	}

	/*
	 * 不正設定例外発生状態の設定
	 * 　引数　：true / false
	 * 　　　　：Message
	 */
	public void setIllegalSettingException(boolean status, String msg) {
		illegalSettingException = status;
		illegalSettingExceptionMessage = msg;
	}

	/*
	 * 不正設定例外発生状態の取得
	 * 　返却値：true / false
	 */
	public boolean getIllegalSettingException() {
		return illegalSettingException;
	}

	/*
	 * 不正設定例外Messageの取得
	 * 　返却値：Message
	 */
	public String getIllegalSettingExceptionMesswage() {
		return illegalSettingExceptionMessage;
	}

	/*
	 * 規制状態を設定
	 * 　引数　：true / false
	 */
	public void setRegulationException(boolean status) {
		// Changes only the flag and keeps the earlier message.
		regulationException = status;
	}

	/*
	 * 規制状態を設定
	 * 　引数　：true / false
	 * 　　　　：Message
	 */
	public void setRegulationException(boolean status, String msg) {
		regulationException = status;
		regulationExceptionMessage = msg;
	}

	/*
	 * 規制状態を取得
	 * 　返却値：true / false
	 */
	public boolean getRegulationException() {
		return regulationException;
	}

	/*
	 * 規制状態Messageを取得
	 * 　返却値：Message
	 */
	public String getRegulationExceptionMessage() {
		return regulationExceptionMessage;
	}

	/*
	 * タイマー例外の設定
	 * 　引数　：true / false
	 *      　：Message
	 */
	public void setTimerExcepiton(boolean status, String msg) {
		timerException = status;
		timerExceptionMessage = msg;
	}

	/*
	 * タイマー例外の取得
	 * 　返却値：true / false
	 */
	public boolean getTimerException() {
		return timerException;
	}

	/*
	 * タイマー例外Messageの取得
	 * 　返却値：Message
	 */
	public String getTimerExcepiotnMessage() {
		return timerExceptionMessage;
	}

	/*
	 * 変数の初期化
	 */
	private ModuleProperties() {
		// These defaults remain in full when the file is missing, because getFileProperties then
		// returns before touching any field.
		applicationList = new ArrayList<Application>();
		areaInfo = 0;
		signalStatus = 0;
		IMEI = new String();
		IMEISV = new String();
		moduleVersion = new String();
		recievedPower = 0;
		regulation = 0;
		teleNumber = new String();
		ICCID = new String();
		// PIN1CODE and UNLOCKCODE are later read with empty-string fallbacks, PIN1ENABLE and UIM
		// with "FALSE" and the two lock counts with "0", so those keys may be omitted; IMEI,
		// IMEISV, MODULEVER, TELENUMBER and ICCID are read with no fallback.
		PIN1Code = new String();
		UnlockCode = new String();
		systemUpdateStatus = 0;
		PIN1Enable = false;
		UIM = false;

		// Any IOException comes from opening, loading or closing, all of which happen before
		// parsing, so when one is printed here no field has yet been taken from the file.
		try {
			getFileProperties();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * module.proファイルの分解
	 */
	private void getFileProperties() throws IOException {
		// A missing file is not treated as an error: the method returns quietly and the
		// constructor defaults stand.
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(filename);
		} catch (FileNotFoundException e) {
			return;
		}
		SDKProperties property = new SDKProperties();
		try {
			property.load(stream);
		} finally {
			stream.close();
		}

		///////////////////////
		// 各パラメータの取得
		///////////////////////

		//アプリケーション情報
		for (int i = 1; i < 10; i++) {  //アプリ登録数は9個まで
			// Keys APPLICATION1 through APPLICATION9 are checked independently, so gaps are
			// allowed; if only APPLICATION2 exists the list holds one entry.
			String key = "APPLICATION" + String.valueOf(i);
			String value = property.getProperty(key);
			if (value != null) {
				// A present entry must hold at least two comma-separated tokens, name then time;
				// tokens after the second are ignored, so "mail,30,x" gives name "mail" and time
				// "30".
				StringTokenizer tokenApp = new StringTokenizer(value, ",");
				String name = tokenApp.nextToken();
				String time = tokenApp.nextToken();

				Application app = new Application(name, time);
				applicationList.add(app);
			}
		}

		//接続領域情報
		String onedata = property.getProperty("AREAINFO");
		if (onedata != null) {
			StringTokenizer tokenArea = new StringTokenizer(onedata, ",");

			// Matching is case-sensitive, unknown tokens are ignored, and OR-ing onto the
			// constructor's zero makes repeats harmless, so "FOMA,HSDPA,FOMA" gives 0x06.
			while (tokenArea.hasMoreTokens()) {
				String area = tokenArea.nextToken();

				if (area.equals("FOMA")) {
					areaInfo |= 0x04;
				} else if (area.equals("HSDPA")) {
					areaInfo |= 0x02;
				} else if (area.equals("HSUPA")) {
					areaInfo |= 0x01;
				}
			}
		}

		//電波強度
		signalStatus = Integer.valueOf(property.getProperty("SIGNALSTATUS")).intValue();
		// SIGNALSTATUS must hold a valid integer for Integer.valueOf to parse; the value is then
		// clamped into 0 to 3, so 5 becomes 3 and -2 becomes 0.
		if (signalStatus < 0) {
			signalStatus = 0;
		} else if (signalStatus > 3) {
			signalStatus = 3;
		}

		//IMEI
		IMEI = property.getProperty("IMEI");

		//IMEISV
		IMEISV = property.getProperty("IMEISV");

		//モジュールバージョン
		moduleVersion = property.getProperty("MODULEVER");

		//受信電力値
		recievedPower = Integer.valueOf(property.getProperty("RECVPOWER")).intValue();
		// Same clamp for RECVPOWER into 0 to 75, so 90 becomes 75 and -1 becomes 0.
		if (recievedPower < 0) {
			recievedPower = 0;
		} else if (recievedPower > 75) {
			recievedPower = 75;
		}

		//通信規制
		regulation = 0;
		// regulation was reset to 0 just before, so the result depends only on this entry;
		// "VOICE,PACKET" gives 3 and unknown tokens are ignored.
		onedata = property.getProperty("REGULATION");
		if (onedata != null) {
			StringTokenizer tokenRegulation = new StringTokenizer(onedata, ",");

			while (tokenRegulation.hasMoreTokens()) {
				String reg = tokenRegulation.nextToken();

				if (reg.equals("PACKET")) {
					regulation |= 0x02;
				} else if (reg.equals("VOICE")) {
					regulation |= 0x01;
				}
			}
		}

		//電話番号
		teleNumber = property.getProperty("TELENUMBER");

		//ICCID
		ICCID = property.getProperty("ICCID");

		//PIN1コード
		PIN1Code = property.getProperty("PIN1CODE", "");

		//アンロックコード
		UnlockCode = property.getProperty("UNLOCKCODE", "");

		//PIN1Enable
		PIN1Enable = Boolean.valueOf(property.getProperty("PIN1ENABLE", "FALSE")).booleanValue();

		//UIM
		UIM = Boolean.valueOf(property.getProperty("UIM", "FALSE")).booleanValue();

		//PIN1ロックカウント
		PIN1LockCount = Integer.valueOf(property.getProperty("PIN1LOCKCOUNT", "0")).intValue();

		//PIN1完全ロックカウント
		PIN1FullLockCount = Integer.valueOf(property.getProperty("PIN1FULLLOCKCOUNT", "0")).intValue();

		//モジュール例外
		moduleException = false;
		// Flag and message are reset first, so an absent entry means no exception. The first token
		// is the flag, true only for "true" in any letter case, and the remaining tokens are
		// joined by single spaces, so "true,Disk,full" gives true and "Disk full".
		moduleExceptionMessage = "";
		onedata = property.getProperty("MODULEEXCEPTION");
		if (onedata != null) {
			StringTokenizer tokenModuleException = new StringTokenizer(onedata, ",");
			if (tokenModuleException.hasMoreTokens()) {
				moduleException = Boolean.valueOf(tokenModuleException.nextToken()).booleanValue();
				// StringTokenizer skips empty tokens, so "true,,x" gives the message "x" and
				// commas inside a message come back as single spaces.
				while (tokenModuleException.hasMoreTokens()) {
					moduleExceptionMessage += tokenModuleException.nextToken();
					if (tokenModuleException.hasMoreTokens()) {
						moduleExceptionMessage += " ";
					}
				}
			}
		}

		//通信異常
		communicationFailureException = false;
		// Stays 1 when the entry is absent or carries only the flag token.
		communicationFailureExceptionStatus = 1;
		communicationFailureExceptionMessage = "";
		onedata = property.getProperty("COMMUNICATIONFAILUREEXCEPTION");
		if (onedata != null) {
			StringTokenizer tokenCommunicationFailureException = new StringTokenizer(onedata, ",");
			if (tokenCommunicationFailureException.hasMoreTokens()) {
				communicationFailureException = Boolean.valueOf(tokenCommunicationFailureException.nextToken()).booleanValue();
				if (tokenCommunicationFailureException.hasMoreTokens()) {
					// Entry format is flag, integer status, then message tokens, so
					// "true,2,Link,down" gives true, 2 and "Link down"; the second token must
					// parse as an integer.
					communicationFailureExceptionStatus = Integer.valueOf(tokenCommunicationFailureException.nextToken()).intValue();
					while (tokenCommunicationFailureException.hasMoreTokens()) {
						communicationFailureExceptionMessage += tokenCommunicationFailureException.nextToken();
						if (tokenCommunicationFailureException.hasMoreTokens()) {
							communicationFailureExceptionMessage += " ";
						}
					}
				}
			}
		}

		//デバイス異常
		deviceException = false;
		// Same flag-then-message format as MODULEEXCEPTION, with the same reset-first default.
		deviceExceptionMessage = "";
		onedata = property.getProperty("DEVICEEXCEPTION");
		if (onedata != null) {
			StringTokenizer tokenDeviceException = new StringTokenizer(onedata, ",");
			if (tokenDeviceException.hasMoreTokens()) {
				deviceException = Boolean.valueOf(tokenDeviceException.nextToken()).booleanValue();
				while (tokenDeviceException.hasMoreTokens()) {
					deviceExceptionMessage += tokenDeviceException.nextToken();
					if (tokenDeviceException.hasMoreTokens()) {
						deviceExceptionMessage += " ";
					}
				}
			}
		}

		//外部端末異常
		externalStatusException = false;
		// Only flag and message are parsed here; externalStatusExceptionStatus keeps its current
		// value because this format carries no status token.
		externalStatusExceptionMessage = "";
		onedata = property.getProperty("EXTERNALSTATUSEXCEPTION");
		if (onedata != null) {
			StringTokenizer tokenExternalStatusException = new StringTokenizer(onedata, ",");
			if (tokenExternalStatusException.hasMoreTokens()) {
				externalStatusException = Boolean.valueOf(tokenExternalStatusException.nextToken()).booleanValue();
				while (tokenExternalStatusException.hasMoreTokens()) {
					externalStatusExceptionMessage += tokenExternalStatusException.nextToken();
					if (tokenExternalStatusException.hasMoreTokens()) {
						externalStatusExceptionMessage += " ";
					}
				}
			}
		}

		//不正設定例外
		illegalSettingException = false;
		// Same flag-then-message format, reset to false and an empty message before parsing.
		illegalSettingExceptionMessage = "";
		onedata = property.getProperty("ILLEGALSETTINGEXCEPTION");
		if (onedata != null) {
			StringTokenizer tokenIllegalSettingException = new StringTokenizer(onedata, ",");
			if (tokenIllegalSettingException.hasMoreTokens()) {
				illegalSettingException = Boolean.valueOf(tokenIllegalSettingException.nextToken()).booleanValue();
				while (tokenIllegalSettingException.hasMoreTokens()) {
					illegalSettingExceptionMessage += tokenIllegalSettingException.nextToken();
					if (tokenIllegalSettingException.hasMoreTokens()) {
						illegalSettingExceptionMessage += " ";
					}
				}
			}
		}

		//規制例外
		regulationException = false;
		// Same flag-then-message format, reset to false and an empty message before parsing.
		regulationExceptionMessage = "";
		onedata = property.getProperty("REGULATIONEXCEPTION");
		if (onedata != null) {
			StringTokenizer tokenRegulationException = new StringTokenizer(onedata, ",");
			if (tokenRegulationException.hasMoreTokens()) {
				regulationException = Boolean.valueOf(tokenRegulationException.nextToken()).booleanValue();
				while (tokenRegulationException.hasMoreTokens()) {
					regulationExceptionMessage += tokenRegulationException.nextToken();
					if (tokenRegulationException.hasMoreTokens()) {
						regulationExceptionMessage += " ";
					}
				}
			}
		}
	}

}
