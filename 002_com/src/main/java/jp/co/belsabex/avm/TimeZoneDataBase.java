/*
 * Holds one application-supplied time zone source in a static field. Applications subclass this
 * type, install an instance with setDataBase and read it back with getCurrentDataBase.
 */
package jp.co.belsabex.avm;

import java.util.TimeZone;

/**
 * タイムゾーンの情報を提供する基底クラス。<br>
 */
public abstract class TimeZoneDataBase {
    /**
     * Stays null until setDataBase is called, so callers of getCurrentDataBase must handle null.
     */
    private static TimeZoneDataBase database = null;
    
    
    /**
     * 現在のTimeZoneDataBaseを取得する。<br>
     * 初期状態ではnullを返すので、アプリからTimeZoneDataBaseを
     * サブクラシングして作成する。<br>
     * 
     * @return 現在のTimeZoneDataBaseのインスタンスを返す。<br>
     */
    public static TimeZoneDataBase  getCurrentDataBase()
    {
        return database;
    }
    
    
    /**
     * 実環境で使用するTimeZoneDataBaseのインスタンスを設定する。<br>
     * 
     * @param src アプリが独自に作成したTimeZoneDataBaseのインスタンス<br>
     */
    public static void  setDataBase(TimeZoneDataBase src)
    {
        // Replaces any earlier instance; passing null clears it.
        database = src;
    }

    
    
    /**
     * Protected, so instances come only from subclasses.
     */
    protected TimeZoneDataBase()
    {
    }
    
    
    
    /**
     * 利用可能なタイムゾーンIDの一覧を返す。<br>
     *  
     * @return タイムゾーンIDの配列
     */
    public abstract String[] getAvailableIDs();
    
    
    /**
     * 指定されたIDに対応するTimeZoneオブジェクトを取得する。<br>
     * @param ID getAvailableIDsメソッドが返すIDの配列から選択された文字列<br>
     * @return 指定されたIDに対応するTimeZoneオブジェクトを返す。<br>
     */
    public abstract TimeZone    getTimeZone(String ID);
    
    
    /**
     * 標準のTimeZoneオブジェクトを取得する。<br>
	 * @return 標準のタイムゾーンを返す。
     */
    public abstract TimeZone getDefault();
}
