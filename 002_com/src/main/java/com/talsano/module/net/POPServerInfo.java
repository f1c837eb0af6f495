/*
 * Holds a POP server address, port, account and password, splitting the address text through
 * ParseAddress. The constructor first resets every field, then calls setAccount, setPassword and
 * setPOPServerName in that order. setAccount and setPassword only store their values, so an
 * IllegalArgumentException can come only from the address step, and it propagates out of the
 * constructor. Every method logs its call through Logging, with a non-null password replaced by a
 * mask.
 */
package com.talsano.module.net;

import com.talsano.win.Logging;

/**
 * <p>
 * POPサーバ情報をアクセスするためのクラス。
 * 本クラスでサーバアドレス、アカウントIDおよびパスワードを格納します。
 * </p>
 * 
 */
public class POPServerInfo {
    /**
     * Port used when the address text names none, and the starting value of portNo.
     */
    private static final int DEFAULT_PORT_NUMBER = 110;

    private String popServerName;

    private int portNo;

    private String account;

    private String password;

    /**
     * POPサーバ情報を生成する
     * 
     * @param popServetName
     * @param account
     * @param password
     * @throws IllegalArgumentException
     */
    public POPServerInfo(String popServetName, String account, String password) {
        Logging logging = Logging.getInstance();
        // The password is logged as a fixed mask when present and as null when absent, so the real
        // text never reaches the log.
        logging.putMethod(this, "POPServerInfo", popServetName, account, password == null ? null : "****");
        this.account = null;
        this.password = null;
        this.popServerName = null;
        this.portNo = DEFAULT_PORT_NUMBER;
        
        try {
            setAccount(account);
        } catch (IllegalArgumentException e) {
            throw e;
        }
        
        try {
            setPassword(password);
        } catch (IllegalArgumentException e) {
            throw e;
        }
        
        try {
            setPOPServerName(popServetName);
        } catch (IllegalArgumentException e) {
            throw e;
        }
        
    }

    /**
     * POPサーバアドレス/ポート番号を設定する。
     * <p>
     * null設定が許可されている。ポート番号の未指定は110として扱う。
     * </p>
     * 
     * @param popServerName
     *            サーバアドレス
     * @throws IllegalArgumentException
     *             引数のフォーマットが不正な場合。
     */
    public void setPOPServerName(String popServerName) {
        Logging logging = Logging.getInstance();
        logging.putMethod(this, "setPOPServerName", popServerName);
        if (popServerName != null) {
            ParseAddress address;
            try {
                // ParseAddress receives 110 as the port to use when the text carries none. If it
                // rejects the text, the exception leaves both fields unchanged.
                address = new ParseAddress(popServerName, DEFAULT_PORT_NUMBER);
            } catch (IllegalArgumentException e) {
                throw e;
            }
            this.popServerName = address.getServerAddr();
            this.portNo = address.getPortNo();
        } else {
            // Null clears the name and sets the port to 0, not to the default 110 the constructor
            // starts with.
            this.popServerName = null;
            this.portNo = 0;
        }
    }

    /**
     * アカウントIDを設定する
     * <p>
     * 無指定を許可している。
     * </p>
     * 
     * @param account
     *            アカウントID
     */
    public void setAccount(String account) {
        Logging logging = Logging.getInstance();
        logging.putMethod(this, "setAccount", account);
        this.account = account;
    }

    /**
     * @param password
     *            パスワード
     */
    public void setPassword(String password) {
        Logging logging = Logging.getInstance();
        // Only whether a password is present shows in the log, never its text.
        logging.putMethod(this, "setPassword", password == null ? null : "****");
        this.password = password;
    }

    /**
     * @return サーバアドレス
     */
    public String getPOPServerName() {
        Logging logging = Logging.getInstance();
        logging.putMethod(this, "getPOPServerName");
        return this.popServerName;
    }

    /**
     * @return アカウントID
     *         <p>
     *         未設定時、nullを返却する。
     *         </p>
     */
    public String getAccount() {
        Logging logging = Logging.getInstance();
        logging.putMethod(this, "getAccount");
        return this.account;
    }

    /**
     * @return パスワード
     */
    public String getPassword() {
        Logging logging = Logging.getInstance();
        logging.putMethod(this, "getPassword");
        return this.password;
    }

}
