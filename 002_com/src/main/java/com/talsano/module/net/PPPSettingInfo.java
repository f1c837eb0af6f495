/*
 * Holds PPP negotiation settings: an authentication mode with user name and password, and static
 * or dynamic assignment of the IP address and the two DNS addresses. The four public constructors
 * each fix one IP/DNS combination and delegate to one private constructor. That constructor
 * rejects a null address that a static mode requires, then calls the public setters so that each
 * mode is set before the values it governs. Setters drop values that their current mode does not
 * use, and the address setters validate through NetProperties.isIPAddress and isLoopbackAddress.
 * Every method logs its call, masking a non-null password.
 */
package com.talsano.module.net;

import com.talsano.win.Logging;

/**
 * <p>
 * 本クラスはPPP用のコンテキストを使用してインターネットへの接続を確立する際の
 * PPPデータ通信関連のネゴシエーション情報を格納するクラスです。
 * </p>
 * 
 */
public class PPPSettingInfo extends PDPTypeInfo {

    /**
     * PPP認証情報：認証なし
     */
    public static final int PPP_AUTHENTICATION_NONE = 0x0000;

    /**
     * PPP認証情報：チャレンジ・ハンドシェーク認証
     */
    public static final int PPP_AUTHENTICATION_CHAP = 0x0001;

    /**
     * PPP認証情報：パスワード認証プロトコル
     */
    public static final int PPP_AUTHENTICATION_PAP = 0x0002;

    /**
     * IPアドレス割り当て情報：動的割り当て
     */
    public static final int ALLOCATING_IP_DYNAMIC = 0x0000;

    /**
     * IPアドレス割り当て情報：静的割り当て
     */
    public static final int ALLOCATING_IP_STATIC = 0x0001;

    /**
     * One of the PPP_AUTHENTICATION_ constants, 0..2. While it is NONE, setUserName and
     * setPassword discard their arguments.
     */
    private int pppAuthentication;

    private String userName;

    private String password;

    /**
     * One of the ALLOCATING_IP_ constants; setIPAddress stores an address only while this is
     * STATIC.
     */
    private int    allocatingIP;

    private String ipAddress;

    /**
     * Uses the same ALLOCATING_IP_ constants; the two DNS setters store an address only while this
     * is STATIC.
     */
    private int    allocatingDNS;

    private String primaryDNS;

    private String secondaryDNS;

    /**
     * PPPSettingInfoを生成する。 dynamicなIPアドレス、DNSの割り振りを使用する場合に使用される。
     * 
     * @param pppAuthentication
     *            PPP認証情報
     * 
     *            <ul>
     *            <li>PPPSettingInfo.PPP_AUTHENTICATION_NONE 認証なし</li>
     *            <li>PPPSettingInfo.PPP_AUTHENTICATION_CHAP チャレンジ・ハンドシェーク認証</li>
     *            <li>PPPSettingInfo.PPP_AUTHENTICATION_PAP パスワード認証プロトコル</li>
     *            </ul>
     * 
     * @param userName
     *            ユーザ名
     *            <p>
     *            pppAuthenticationがPPP_AUTHENTICATION_NONEの時は、userName、passwordは無視される。
     *            <p>
     * @param password
     *            パスワード
     *            <p>
     *            pppAuthenticationがPPP_AUTHENTICATION_NONEの時は、userName、passwordは無視される。
     *            <p>
     * 
     * @throws IllegalArgumentException パラメータが不正であることを通知する。
     */
    public PPPSettingInfo(int pppAuthentication, String userName, String password) {
        // Dynamic IP and dynamic DNS, so no address is checked or stored.
        this(pppAuthentication, userName, password, PPPSettingInfo.ALLOCATING_IP_DYNAMIC, null,
                PPPSettingInfo.ALLOCATING_IP_DYNAMIC, null, null);
    }

    /**
     * PPPSettingInfoを生成する。 staticなIPアドレス、dynamicなDNSの割り振りを使用する場合に使用される。
     * 
     * @param pppAuthentication
     *            PPP認証情報
     * 
     *            <ul>
     *            <li>PPPSettingInfo.PPP_AUTHENTICATION_NONE 認証なし</li>
     *            <li>PPPSettingInfo.PPP_AUTHENTICATION_CHAP チャレンジ・ハンドシェーク認証</li>
     *            <li>PPPSettingInfo.PPP_AUTHENTICATION_PAP パスワード認証プロトコル</li>
     *            </ul>
     * 
     * @param userName
     *            ユーザ名
     *            <p>
     *            pppAuthenticationがPPP_AUTHENTICATION_NONEの時は、userName、passwordは無視される。
     *            <p>
     * @param password
     *            パスワード
     *            <p>
     *            pppAuthenticationがPPP_AUTHENTICATION_NONEの時は、userName、passwordは無視される。
     *            <p>
     * @param ipAddress
     *            IPアドレス
     *            <p>
     *            ドット記法によるIPアドレスを設定するが、127.0.0.1は設定不可。
     *            <p>
     * 
     * @throws IllegalArgumentException パラメータが不正であることを通知する。
     */
    public PPPSettingInfo(int pppAuthentication, String userName, String password, String ipAddress) {
        // Static IP with dynamic DNS. Being the four-argument form, its one address string is the
        // IP address, which must be non-null.
        this(pppAuthentication, userName, password, PPPSettingInfo.ALLOCATING_IP_STATIC, ipAddress,
                PPPSettingInfo.ALLOCATING_IP_DYNAMIC, null, null);
    }

    /**
     * PPPSettingInfoを生成する。 staticなIPアドレス、staticなDNSの割り振りを使用する場合に使用される。
     * 
     * @param pppAuthentication
     *            PPP認証情報
     * 
     *            <ul>
     *            <li>PPPSettingInfo.PPP_AUTHENTICATION_NONE 認証なし</li>
     *            <li>PPPSettingInfo.PPP_AUTHENTICATION_CHAP チャレンジ・ハンドシェーク認証</li>
     *            <li>PPPSettingInfo.PPP_AUTHENTICATION_PAP パスワード認証プロトコル</li>
     *            </ul>
     * 
     * @param userName
     *            ユーザ名
     *            <p>
     *            pppAuthenticationがPPP_AUTHENTICATION_NONEの時は、userName、passwordは無視される。
     *            <p>
     * @param password
     *            パスワード
     *            <p>
     *            pppAuthenticationがPPP_AUTHENTICATION_NONEの時は、userName、passwordは無視される。
     *            <p>
     * @param ipAddress
     *            IPアドレス
     *            <p>
     *            ドット記法によるIPアドレスを設定するが、127.0.0.1は設定不可。
     *            <p>
     * @param primaryDNS
     *            プライマリDNSアドレス
     * @param secondaryDNS
     *            セカンダリーDNSアドレス
     * 
     * @throws IllegalArgumentException パラメータが不正であることを通知する。
     */
    public PPPSettingInfo(int pppAuthentication, String userName, String password,
            String ipAddress, String primaryDNS, String secondaryDNS) {
        // Static IP and static DNS; all three address strings must be non-null, valid, and other
        // than 127.0.0.1.
        this(pppAuthentication, userName, password, PPPSettingInfo.ALLOCATING_IP_STATIC, ipAddress,
                PPPSettingInfo.ALLOCATING_IP_STATIC, primaryDNS, secondaryDNS);
    }

    /**
     * PPPSettingInfoを生成する。 dynamicなIPアドレス、staticなDNSの割り振りを使用する場合に使用される。
     * 
     * @param pppAuthentication
     *            PPP認証情報
     * 
     *            <ul>
     *            <li>PPPSettingInfo.PPP_AUTHENTICATION_NONE 認証なし</li>
     *            <li>PPPSettingInfo.PPP_AUTHENTICATION_CHAP チャレンジ・ハンドシェーク認証</li>
     *            <li>PPPSettingInfo.PPP_AUTHENTICATION_PAP パスワード認証プロトコル</li>
     *            </ul>
     * 
     * @param userName
     *            ユーザ名
     *            <p>
     *            pppAuthenticationがPPP_AUTHENTICATION_NONEの時は、userName、passwordは無視される。
     *            <p>
     * @param password
     *            パスワード
     *            <p>
     *            pppAuthenticationがPPP_AUTHENTICATION_NONEの時は、userName、passwordは無視される。
     *            <p>
     * @param primaryDNS
     *            プライマリDNSアドレス
     *            <p>
     *            ドット記法によるIPアドレスを設定するが、127.0.0.1は設定不可。
     *            <p>
     * @param secondaryDNS
     *            セカンダリーDNSアドレス
     *            <p>
     *            ドット記法によるIPアドレスを設定するが、127.0.0.1は設定不可。
     *            <p>
     * 
     * @throws IllegalArgumentException パラメータが不正であることを通知する。
     */
    public PPPSettingInfo(int pppAuthentication, String userName, String password,
            String primaryDNS, String secondaryDNS) {
        // Dynamic IP with static DNS. It differs from the static-IP constructor only by taking two
        // address strings, so the argument count alone selects the mode.
        this(pppAuthentication, userName, password, PPPSettingInfo.ALLOCATING_IP_DYNAMIC, null,
                PPPSettingInfo.ALLOCATING_IP_STATIC, primaryDNS, secondaryDNS);
    }

    private PPPSettingInfo(int pppAuthentication, String userName, String password,
            int allocatingIP, String ipAddress, int allocatingDNS, String primaryDNS,
            String secondaryDNS) {
        Logging logging = Logging.getInstance();
        // Integers are logged as strings, and the password is replaced by a mask when present.
        logging.putMethod(this, "PPPSettingInfo", String.valueOf(pppAuthentication), userName,
                password == null ? null : "****", String.valueOf(allocatingIP), ipAddress,
                String.valueOf(allocatingDNS), primaryDNS, secondaryDNS);
        // Starts from no authentication and all-dynamic assignment. A field that the chosen modes
        // make a setter skip stays null; for example, NONE leaves userName and password null.
        this.pppAuthentication = PPP_AUTHENTICATION_NONE;
        this.userName = null;
        this.password = null;
        this.allocatingIP = ALLOCATING_IP_DYNAMIC;
        this.ipAddress = null;
        this.allocatingDNS = ALLOCATING_IP_DYNAMIC;
        this.primaryDNS = null;
        this.secondaryDNS = null;

        // Required addresses are checked for null before any setter runs and fail with
        // NullPointerException, not IllegalArgumentException. For example, new
        // PPPSettingInfo(PPP_AUTHENTICATION_PAP, "u", "p", null) throws here.
        if (allocatingIP == ALLOCATING_IP_STATIC && ipAddress == null) {
            throw new NullPointerException();
        }

        if (allocatingDNS == ALLOCATING_IP_STATIC && primaryDNS == null) {
            throw new NullPointerException();
        }

        // Static DNS needs both addresses; a null secondary fails even when the primary is valid.
        if (allocatingDNS == ALLOCATING_IP_STATIC && secondaryDNS == null) {
            throw new NullPointerException();
        }

        // Authentication must be set before the user name and password, because those setters read
        // it. With NONE, (NONE, "u", "p") leaves both values null.
        try {
            setPPPAuthentication(pppAuthentication); // No.1
        } catch (IllegalArgumentException e) {
            throw e;
        }

        // allocatingIP must be stored before setIPAddress runs, because that setter returns early
        // on DYNAMIC. This is why the null ipAddress passed by the dynamic constructors is never
        // checked.
        try {
            setAllocatingIP(allocatingIP); // No.2
        } catch (IllegalArgumentException e) {
            throw e;
        }

        try {
            setIPAddress(ipAddress); // No.3
        } catch (IllegalArgumentException e) {
            throw e;
        }

        try {
            setUserName(userName); // No.4
        } catch (IllegalArgumentException e) {
            throw e;
        }

        try {
            setPassword(password); // No.5
        } catch (IllegalArgumentException e) {
            throw e;
        }

        // allocatingDNS must be stored before the two DNS setters, for the same early-return
        // reason.
        try {
            setAllocatingDNS(allocatingDNS); // No.6
        } catch (IllegalArgumentException e) {
            throw e;
        }

        try {
            setPrimaryDNS(primaryDNS); // No.7
        } catch (IllegalArgumentException e) {
            throw e;
        }

        try {
            setSecondaryDNS(secondaryDNS); // No.8
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see com.talsano.module.net.PDPTypeInfo#getPDPType()
     */
    @Override
    public int getPDPType() {
        Logging logging = Logging.getInstance();
        logging.putMethod(this, "getPDPType");
        // The result is always PDP_TYPE_PPP, which is 0.
        return PDPTypeInfo.PDP_TYPE_PPP;
    }

    /**
     * @param pppAuthentication
     *            PPP認証情報
     * 
     *            <ul>
     *            <li>PPPSettingInfo.PPP_AUTHENTICATION_NONE 認証なし</li>
     *            <li>PPPSettingInfo.PPP_AUTHENTICATION_CHAP チャレンジ・ハンドシェーク認証</li>
     *            <li>PPPSettingInfo.PPP_AUTHENTICATION_PAP パスワード認証プロトコル</li>
     *            </ul>
     * 
     * @throws IllegalArgumentException
     *             パラメータが不正であることを通知する。
     */
    public void setPPPAuthentication(int pppAuthentication) {
        Logging logging = Logging.getInstance();
        logging.putMethod(this, "setPPPAuthentication", String.valueOf(pppAuthentication));
        // Accepts only 0..2. For example, 3 or -1 throw and leave the stored mode unchanged.
        if (pppAuthentication < PPPSettingInfo.PPP_AUTHENTICATION_NONE
                || pppAuthentication > PPPSettingInfo.PPP_AUTHENTICATION_PAP) {
            throw new IllegalArgumentException();
        }
        this.pppAuthentication = pppAuthentication;
    }

    /**
     * @param userName
     *            ユーザ名
     */
    public void setUserName(String userName) {
        Logging logging = Logging.getInstance();
        logging.putMethod(this, "setUserName", userName);
        // The mode is read at call time. A name passed while NONE is set is dropped, and switching
        // to CHAP or PAP later does not bring it back. Switching to NONE does not clear a name
        // already stored.
        if (pppAuthentication == PPP_AUTHENTICATION_NONE) {
            return;
        }
        this.userName = userName;
    }

    /**
     * @param password
     *            パスワード
     */
    public void setPassword(String password) {
        Logging logging = Logging.getInstance();
        logging.putMethod(this, "setPassword", password == null ? null : "****");
        // Same rule as setUserName: the value is dropped while the mode is NONE, and a stored
        // password is kept if the mode changes later.
        if (pppAuthentication == PPP_AUTHENTICATION_NONE) {
            return;
        }
        this.password = password;
    }

    /**
     * @param allocatingIP
     *            IPアドレスの割り振り方法
     *            <ul>
     *            <li>PPPSettingInfo.ALLOCATING_IP_DYNAMIC ネットワークから動的に割り当てられる</li>
     *            <li>PPPSettingInfo.ALLOCATING_IP_STATIC 本クラスの"ipAddress"に明示的に指定</li>
     *            </ul>
     * 
     * @throws IllegalArgumentException
     *             パラメータが不正であることを通知する。
     */
    public void setAllocatingIP(int allocatingIP) {
        Logging logging = Logging.getInstance();
        logging.putMethod(this, "setAllocatingIP", String.valueOf(allocatingIP));
        // Only 0 (DYNAMIC) or 1 (STATIC) pass.
        if (allocatingIP < ALLOCATING_IP_DYNAMIC || allocatingIP > ALLOCATING_IP_STATIC) {
            throw new IllegalArgumentException();
        }
        // ipAddress is not touched. A stored address is kept when switching to DYNAMIC, and after
        // switching to STATIC, setIPAddress must be called to store a checked address.
        this.allocatingIP = allocatingIP;
    }

    /**
     * IPアドレスを設定する。
     * <p>
     * ドット記法によるIPアドレスを設定するが、127.0.0.1は設定不可。
     * 動的アドレス割り当て時は無視される。
     * </p>
     * @param ipAddress
     *            IPアドレスをドット記法により指定
     * @throws IllegalArgumentException
     *             パラメータが不正であることを通知する
     */
    public void setIPAddress(String ipAddress) {
        Logging logging = Logging.getInstance();
        logging.putMethod(this, "setIPAddress", ipAddress);
        // In dynamic mode any text, valid or not, is ignored without error and without changing
        // the stored address.
        if (getAllocatingIP() == ALLOCATING_IP_DYNAMIC) {
            // 動的割り当ては無視
            return;
        }

        // Null skips both checks and clears the address. Only the private constructor turns a null
        // static address into an exception.
        if (ipAddress != null) {
            if (!NetProperties.isIPAddress(ipAddress) ) {
                throw new IllegalArgumentException();
            }
            if (NetProperties.isLoopbackAddress(ipAddress)) {
                throw new IllegalArgumentException();
            }
        }
        this.ipAddress = ipAddress;
    }

    /**
     * @param allocatingDNS
     *            DNSアドレスの割り振り方法
     *            <ul>
     *            <li>PPPSettingInfo.ALLOCATING_IP_DYNAMIC ネットワークから動的に割り当てられる</li>
     *            <li>PPPSettingInfo.ALLOCATING_IP_STATIC 本クラスの"primaryDns", "secondaryDns"に明示的に指定</li>
     *            </ul>
     * 
     * @throws IllegalArgumentException
     *             パラメータが不正であることを通知する。
     */
    public void setAllocatingDNS(int allocatingDNS) {
        Logging logging = Logging.getInstance();
        logging.putMethod(this, "setAllocatingDNS", String.valueOf(allocatingDNS));
        if (allocatingDNS < ALLOCATING_IP_DYNAMIC || allocatingDNS > ALLOCATING_IP_STATIC) {
            throw new IllegalArgumentException();
        }
        // primaryDNS and secondaryDNS are not touched here; switching to STATIC needs the DNS
        // setters to be called afterwards to store checked addresses.
        this.allocatingDNS = allocatingDNS;
    }

    /**
     * DNSアドレスを設定する。
     * <p>
     * ドット記法によるIPアドレスを設定するが、127.0.0.1は設定不可。
     * 動的アドレス割り当て時は無視される。
     * </p>
     * @param primaryDNS
     *            プライマリDNSアドレスをドット記法により指定
     * @throws IllegalArgumentException
     *             パラメータが不正であることを通知する
     */
    public void setPrimaryDNS(String primaryDNS) {
        Logging logging = Logging.getInstance();
        logging.putMethod(this, "setPrimaryDNS", primaryDNS);
        // While DNS is dynamic, the argument is ignored without validation or error.
        if (getAllocatingDNS() == ALLOCATING_IP_DYNAMIC) {
            // 動的割り当ては無視
            return;
        }
    
        // Same checks as setIPAddress: null clears the value, and any other text must pass
        // isIPAddress and must not be 127.0.0.1.
        if (primaryDNS != null) {
            if (!NetProperties.isIPAddress(primaryDNS) ) {
                throw new IllegalArgumentException();
            }
            if (NetProperties.isLoopbackAddress(primaryDNS)) {
                throw new IllegalArgumentException();
            }
        }
        this.primaryDNS = primaryDNS;
    }

    /**
     * セカンダリDNSアドレスを設定する。
     * <p>
     * ドット記法によるIPアドレスを設定するが、127.0.0.1は設定不可。
     * 動的アドレス割り当て時は無視される。
     * </p>
     * @param secondaryDNS
     *            セカンダリDNSアドレスをドット記法により指定
     * @throws IllegalArgumentException
     *             パラメータが不正であることを通知する
     */
    public void setSecondaryDNS(String secondaryDNS) {
        Logging logging = Logging.getInstance();
        logging.putMethod(this, "setSecondaryDNS", secondaryDNS);
        // While DNS is dynamic, the argument is ignored without validation or error.
        if (getAllocatingDNS() == ALLOCATING_IP_DYNAMIC) {
            // 動的割り当ては無視
            return;
        }
    
        // Validated independently of primaryDNS, so the two addresses may be equal.
        if (secondaryDNS != null) {
            if (!NetProperties.isIPAddress(secondaryDNS) ) {
                throw new IllegalArgumentException();
            }
            if (NetProperties.isLoopbackAddress(secondaryDNS)) {
                throw new IllegalArgumentException();
            }
        }
        this.secondaryDNS = secondaryDNS;
    }

    /**
     * @return PPP認証情報
     *         <ul>
     *         <li>PPP_AUTHENTICATION_NONE 認証なし</li>
     *         <li>PPP_AUTHENTICATION_CHAP チャレンジ・ハンドシェーク認証</li>
     *         <li>PPP_AUTHENTICATION_PAP パスワード認証プロトコル</li>
     *         </ul>
     */
    public int getPPPAuthentication() {
        Logging logging = Logging.getInstance();
        logging.putMethod(this, "getPPPAuthentication");
        return this.pppAuthentication;
    }

    /**
     * @return ユーザ名
     * 
     *         <ul>
     *         <li>PPP_AUTHENTICATION_NONEが指定されている場合は、null。</li>
     * 
     *         </ul>
     */
    public String getUserName() {
        Logging logging = Logging.getInstance();
        logging.putMethod(this, "getUserName");
        // Null when the mode was NONE at the time of construction or of every setUserName call.
        return this.userName;
    }

    /**
     * @return パスワード
     *         <ul>
     *         <li>PPP_AUTHENTICATION_NONEが指定されている場合は、null。</li>
     *         </ul>
     */
    public String getPassword() {
        Logging logging = Logging.getInstance();
        logging.putMethod(this, "getPassword");
        return this.password;
    }

    /**
     * @return IPアドレスの割り振り方法
     *         <ul>
     *         <li>ALLOCATING_IP_DYNAMIC ネットワークから動的に割り当てられる</li>
     *         <li>ALLOCATING_IP_STATIC "getIPAddress"に指定</li>
     *         </ul>
     */
    public int getAllocatingIP() {
        Logging logging = Logging.getInstance();
        logging.putMethod(this, "getAllocatingIP");
        return this.allocatingIP;
    }

    /**
     * @return IPアドレス
     *         <ul>
     *         <li>allocatingIP=ALLOCATING_IP_DYNAMIC の場合は、"getIPAddress"は無効値(null)</li>
     *         </ul>
     */
    public String getIPAddress() {
        Logging logging = Logging.getInstance();
        logging.putMethod(this, "getIPAddress");
        return this.ipAddress;
    }

    /**
     * @return DNSアドレスの割り振り方法
     *         <ul>
     *         <li>ALLOCATING_IP_DYNAMIC ネットワークから動的に割り当てられる</li>
     *         <li>ALLOCATING_IP_STATIC "getPrimaryDNS", "getSecondaryDNS"に指定</li>
     *         </ul>
     */
    public int getAllocatingDNS() {
        Logging logging = Logging.getInstance();
        logging.putMethod(this, "getAllocatingDNS");
        return this.allocatingDNS;
    }

    /**
     * @return プライマリDNSアドレス
     *         <ul>
     *         <li>allocatingDNS=ALLOCATING_IP_DYNAMIC の場合は、"getPrimaryDNS"は無効値
     *         (null)</li>
     *         </ul>
     */
    public String getPrimaryDNS() {
        Logging logging = Logging.getInstance();
        logging.putMethod(this, "getPrimaryDNS");
        return this.primaryDNS;
    }

    /**
     * @return セカンダリDNSアドレス
     *         <ul>
     *         <li>allocatingDNS=ALLOCATING_IP_DYNAMIC の場合は、"getSecondaryDNS"は無効値
     *         (null)</li>
     *         </ul>
     */
    public String getSecondaryDNS() {
        Logging logging = Logging.getInstance();
        logging.putMethod(this, "getSecondaryDNS");
        return this.secondaryDNS;
    }

}
