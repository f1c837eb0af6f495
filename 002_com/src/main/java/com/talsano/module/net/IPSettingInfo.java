/*
 * Holds an IP setting: authentication type, user name and password, whether the IP address and DNS
 * servers come from DHCP or are static, and the static addresses. Each public constructor picks
 * the two allocation modes and delegates to the private constructor, which checks that static
 * modes have their addresses and then applies every value through the setters. The setters enforce
 * the rules: credentials are stored only when authentication is not NONE, and addresses only when
 * their mode is static, so each setter must run after the field it depends on. Every call is
 * logged, with the password masked.
 */
package com.talsano.module.net;

import com.talsano.win.Logging;

/**
 * TCP/IPのための情報を設定するためのクラスです。<br>
 */
public class IPSettingInfo extends PDPTypeInfo {
	
	/**
     * ユーザ名およびパスワードの情報は、ipAuthenticationがNONEの場合設定できません。
     */    
	private int ipAuthentication;
	
	/**
	 * IPアドレスの割り当て動作がDHCPの場合、値（イミディエート）として連携します。<br>
	 */
	public static final int ALLOCATING_IP_DYNAMIC = 0;
	
	/**
	 * IPアドレスの割り当て動作がStaticの場合、値（イミディエート）として連携します。<br>
	 */	
	public static final int ALLOCATING_IP_STATIC = 1;
	
	/**
	 * IP認証種別に未設定にする場合に指定します。<br>
	 */
	public static final int IP_AUTHENTICATION_NONE = 0;
	/**
	 * IP認証種別にCHAP認証を設定する場合に指定します。<br>
	 */
	public static final int IP_AUTHENTICATION_CHAP = 1;
	
	/**
	 * IP認証種別にPAP認証を設定する場合に指定します。<br>
	 */
	public static final int IP_AUTHENTICATION_PAP = 2;	
	
	/**
     * ユーザ名を指定します。<br>
     */    
	private String userName;
	
	/**
     * パスワードを指定します。<br>
     */   
	private String password;
	
	/**
     * IPアドレスの割り当て動作、DHCPまたはStaticを設定します。<br>
     */     
	private int allocatingIP;
	
	
	/**
	 * Static IP address; stays null while allocatingIP is DYNAMIC, because setIPAddress ignores
	 * its argument then.
	 */
	private String ipAddress;
	
	/**
     * DNSの情報の取得方法を設定します。<br>
     */    
	private int allocatingDNS;;
	
	/**
     * allocatingDNSがStaticの場合、プライマリDNSのアドレスを設定します。<br>
     */    	
	private String primaryDNS;
	
	/**
     * allocatingDNSがStaticの場合、セカンダリDNSのアドレスを設定します。<br>
     */   	
	private String secondaryDNS;
	
	/**
	 * DHCPでIPアドレスの割り当てを行う場合に使用するコンストラクタです。<br>
     */    
    public IPSettingInfo(int ipAuthentication,String userName, String password)
    {
    	// DHCP for both address and DNS; nulls are passed for the unused addresses, which the
    	// private constructor accepts for dynamic modes.
    	this(ipAuthentication,userName,password,ALLOCATING_IP_DYNAMIC,null,ALLOCATING_IP_DYNAMIC,null,null);
    }
    
    /**
	 * StaticでIPアドレスの割り当てを行う場合に使用するコンストラクタです。<br>
     */   
    public IPSettingInfo(int ipAuthentication,String userName, String password, String ipAddress)
    {
    	// Static address with DHCP DNS; a null ipAddress throws NullPointerException in the
    	// private constructor.
    	this(ipAuthentication,userName,password,ALLOCATING_IP_STATIC,ipAddress,ALLOCATING_IP_DYNAMIC,null,null);
    }
    
    /**
	 * DNSのIPアドレスをStaticで設定する場合に使用するコンストラクタです。<br>
	 * DHCPでIPアドレスの割り当てを行う場合に使用します。<br>
     */  
    public IPSettingInfo(int ipAuthentication,String userName, String password, String primaryDNS, String secondaryDNS)
    {
    	// DHCP address with static DNS; both DNS strings must be non-null.
    	this(ipAuthentication,userName,password,ALLOCATING_IP_DYNAMIC,null,ALLOCATING_IP_STATIC,primaryDNS,secondaryDNS);
    }    
    
    /**
	 * DNSのIPアドレス、およびTCP/IPアドレスを設定する場合に使用するコンストラクタです。<br>
     */    
    public IPSettingInfo(int ipAuthentication,String userName, String password, String ipAddress, String primaryDNS, String secondaryDNS)
    {
        // Static address and static DNS; all three address strings must be non-null.
        this(ipAuthentication,userName,password,ALLOCATING_IP_STATIC,ipAddress,ALLOCATING_IP_STATIC,primaryDNS,secondaryDNS);
    }
    
    /**
     *
     * @param ipAuthentication－IP認証種別。
     * @param userName－ユーザ名を設定します。<br>
     * @param password－パスワードを設定します。
     * @param allocatingIP－IPの割り当てモード。
     * @param ipAddress－allocatingIPがstaticの場合、IPアドレスを設定します。
     * @param allocatingDNS－DNSの割り当てモード。
     * @param primaryDNS－allocatingDNSがstaticの場合、プライマリDNSのアドレスを設定します。
     * @param secondaryDNS－allocatingDNSがstaticの場合、セカンダリDNSのアドレスを設定します。
     */
    private IPSettingInfo(int ipAuthentication,String userName, String password, int allocatingIP, String ipAddress, int allocatingDNS, String primaryDNS, String secondaryDNS)
    {
    	// A non-null password is logged as "****".
    	Logging.getInstance().putMethod(this, "IPSettingInfo", String.valueOf(ipAuthentication),userName,password == null ? null : "****",String.valueOf(allocatingIP),ipAddress,String.valueOf(allocatingDNS),primaryDNS,secondaryDNS);
     	
    	this.ipAuthentication = IP_AUTHENTICATION_NONE;
    	this.userName = null;
    	this.password = null;
    	this.allocatingIP = ALLOCATING_IP_DYNAMIC;
    	this.ipAddress = null;
    	this.allocatingDNS = ALLOCATING_IP_DYNAMIC;
    	this.primaryDNS = null;
    	this.secondaryDNS = null;


    	// Null checks apply only to static modes; a dynamic mode accepts null addresses because
    	// the matching setter discards them anyway.
    	if(allocatingIP == ALLOCATING_IP_STATIC)
    	{
    		if(ipAddress == null)
    		{
    			throw new NullPointerException();
    		}
    	}  	

    	if(allocatingDNS == ALLOCATING_IP_STATIC)
    	{
    		if(primaryDNS == null)
    		{
    			throw new NullPointerException();
    		}

    		if(secondaryDNS == null)
    		{
    			throw new NullPointerException();
    		}
    	}
    	
    	// Order matters: setIPAuthentication runs before setUserName and setPassword, which drop
    	// their values while it is NONE, and each allocation mode is set before its address
    	// setters, which drop values in dynamic mode. For example, NONE with user "a" leaves
    	// userName null.
    	setIPAuthentication(ipAuthentication);
        setAllocatingIP(allocatingIP);
        setIPAddress(ipAddress);        
        setUserName(userName);
        setPassword(password);         
        setAllocatingDNS(allocatingDNS);
        setPrimaryDNS(primaryDNS);
        setSecondaryDNS(secondaryDNS);
    }
    
	@Override
	public int getPDPType()
	{
		Logging.getInstance().putMethod(this, "getPDPType");
		// Always returns 1 for this class, whatever the settings.
		return 1;
	}		

    /**
     * IP認証種別（ipAuthentication）を設定します。<br>
     * IPSettingInfo#IP_AUTHENTICATION_NONEとIPSettingInfo#IP_AUTHENTICATION_CHAP、IPSettingInfo#IP_AUTHENTICATION_PAPに対応する整数値（イミディエート）を連携します。<br>
     */
    public void setIPAuthentication(int ipAuthentication)
    {
    	Logging.getInstance().putMethod(this, "setIPAuthentication", String.valueOf(ipAuthentication));
		// Accepts 0 to 2 only; -1 or 3 throws. Switching to NONE later does not clear credentials
		// already stored.
		if((ipAuthentication < IPSettingInfo.IP_AUTHENTICATION_NONE)||(ipAuthentication > IPSettingInfo.IP_AUTHENTICATION_PAP))
		{
			throw new IllegalArgumentException();
		}
		
		this.ipAuthentication = ipAuthentication;
    }

    /**
     * ユーザ名（userName）を設定します。
     */
    public void setUserName(String userName)
    {
    	Logging.getInstance().putMethod(this, "setUserName", userName);
    	// Ignored while authentication is NONE, so set the type first; otherwise the value is
    	// stored, null included.
    	if(ipAuthentication == IPSettingInfo.IP_AUTHENTICATION_NONE)
    	{
    		return;
    	}
    	this.userName = userName;
    }

    /**
     * パスワード（password）を設定します。
     */
    public void setPassword(String password)
    {
    	Logging.getInstance().putMethod(this, "setPassword", password == null ? null : "****");
    	// Same rule as setUserName: ignored while authentication is NONE.
    	if(ipAuthentication == IPSettingInfo.IP_AUTHENTICATION_NONE)
    	{
    		return;
    	}
    	this.password = password;
    }

    /**
     * IP割り当て（allocatingIP）を設定します。<br>
     * IPSettingInfo#ALLOCATING_IP_DYNAMICは「DHCP」、IPSettingInfo#ALLOCATING_IP_STATICは「Static」に対応する整数値を連携します。
     */
    public void setAllocatingIP(int allocatingIP)
    {
    	Logging.getInstance().putMethod(this, "setAllocatingIP", String.valueOf(allocatingIP));	
		// Accepts 0 or 1 only. Switching to DYNAMIC later keeps any address already stored.
		if((allocatingIP < ALLOCATING_IP_DYNAMIC)||(allocatingIP > ALLOCATING_IP_STATIC))
		{
			throw new IllegalArgumentException();
		}    	
    	this.allocatingIP = allocatingIP;
    }

    /**
     * allocatingIPがstaticの場合に、IPアドレス情報（ipAddress）を設定します。<br>
     *　「xxx.xxx.xxx.xxx」の形式で連携します。allocatingIPがdhcpの場合は無視されます。<br>
     * 下記の値の連携時は例外（IllegalArgumentException）を投げる。<br>
     * ・値が256.0.0.0以上だ場合<br>
     * ・値が単に数字と『．』のみで構成されていない場合<br>
     * ・ループバックアドレス（127.0.0.1）を指定する場合<br>
     */
    public void setIPAddress(String ipAddress)
    {
    	Logging.getInstance().putMethod(this, "setIPAddress", ipAddress);
    	// Ignored in DHCP mode, so allocatingIP has to be static before this is called.
    	if(getAllocatingIP() == ALLOCATING_IP_DYNAMIC)
    	{
    		return;
    	}
    	
    	// Null skips validation and clears the address; a non-null value must pass
    	// NetProperties.isIPAddress and must not be a loopback address by
    	// NetProperties.isLoopbackAddress.
    	if(ipAddress != null)
    	{
    		if(NetProperties.isIPAddress(ipAddress)== false)
    		{
    			throw new IllegalArgumentException();
    		}
    		if(NetProperties.isLoopbackAddress(ipAddress) == true)
    		{
    			throw new IllegalArgumentException();
    		}		
    	}
    	
    	this.ipAddress = ipAddress;
    }

    /**
     * DNSの情報の取得方法（allocatingDNS）を設定します。<br>
     * IPSettingInfo#ALLOCATING_IP_DYNAMICは「DHCP」、IPSettingInfo#ALLOCATING_IP_STATICは「Static」に対応する整数値（イミディエート）を連携します。
     */
    public void setAllocatingDNS(int allocatingDNS)
    {
    	Logging.getInstance().putMethod(this, "setAllocatingDNS", String.valueOf(allocatingDNS));
		// Same 0 to 1 range as setAllocatingIP; switching to dynamic keeps stored DNS addresses.
		if((allocatingDNS < ALLOCATING_IP_DYNAMIC)||(allocatingDNS > ALLOCATING_IP_STATIC))
		{
			throw new IllegalArgumentException();
		}    	
    	this.allocatingDNS = allocatingDNS;
    }

    /**
     * allocatingDNSがstaticの場合、プライマリDNSのアドレス（primaryDNS）を設定します。<br>
     * 下記の値の場合は例外（IllegalArgumentException）を投げる。<br>
     * ・値が256.0.0.0以上だ場合<br>
     * ・値が単に数字と『．』のみで構成されていない場合（4つのブロックがピリオドで区切られ、値が0以上255以下であること）<br>
     * ・ループバックアドレス（127.0.0.1）を指定する場合<br>
     * allocatingDNSがdynamicの場合は無視されます。<br>
     */
    public void setPrimaryDNS(String primaryDNS)
    {
    	Logging.getInstance().putMethod(this, "setPrimaryDNS", String.valueOf(primaryDNS));   	
    	// Ignored while the DNS mode is dynamic, so set allocatingDNS first.
    	if(getAllocatingDNS() == ALLOCATING_IP_DYNAMIC)
    	{
    		return;
    	}
    	
    	// Same validation as setIPAddress: null clears, and an invalid or loopback address throws.
    	if(primaryDNS != null)
    	{
    		if(NetProperties.isIPAddress(primaryDNS)== false)
    		{
    			throw new IllegalArgumentException();
    		}
    		if(NetProperties.isLoopbackAddress(primaryDNS) == true)
    		{
    			throw new IllegalArgumentException();
    		}
    	}   	
    	this.primaryDNS = primaryDNS;
    }
 
    /**
     * allocatingDNSがstaticの場合、セカンダリDNSのアドレス（secondaryDNS）を設定します。<br>
     * 下記の値の場合は例外（IllegalArgumentException）を投げる。<br>
     * ・値が256.0.0.0以上だ場合<br>
     * ・値が単に数字と『．』のみで構成されていない場合（4つのブロックがピリオドで区切られ、値が0以上255以下であること）<br>
     * ・ループバックアドレス（127.0.0.1）を指定する場合<br>
     * allocatingDNSがdynamicの場合は無視されます。<br>
     */
    public void setSecondaryDNS(String secondaryDNS)
    {
    	Logging.getInstance().putMethod(this, "setSecondaryDNS", secondaryDNS);   	
    	// Ignored while the DNS mode is dynamic.
    	if(getAllocatingDNS() == ALLOCATING_IP_DYNAMIC)
    	{
    		return;
    	}
    	
    	// Same validation as setPrimaryDNS.
    	if(secondaryDNS != null)
    	{
    		if(NetProperties.isIPAddress(secondaryDNS)== false)
    		{
    			throw new IllegalArgumentException();
    		}
    		if(NetProperties.isLoopbackAddress(secondaryDNS) == true)
    		{
    			throw new IllegalArgumentException();
    		}
    	}   	
    	this.secondaryDNS = secondaryDNS;    	
    }
    
    /**
     * PPP認証の設定されている値を取得する。
     */
    public int getIPAuthentication()
    {
    	Logging.getInstance().putMethod(this, "getIPAuthentication");
    	// Always in the range 0 to 2 enforced by setIPAuthentication.
    	return ipAuthentication;
    }

    /**
     * UserNameの設定されている値を取得する。
     */
    public String getUserName()
    {
    	Logging.getInstance().putMethod(this, "getUserName");
    	// Null when authentication was NONE at the time the user name was set.
    	return userName;
    }
    
    /**
     * Passwordの設定されている値を取得する。
     */
    public String getPassword()
    {
    	Logging.getInstance().putMethod(this, "getPassword");
    	// Returned unmasked; only the log output hides it.
    	return password;
    }    

    /**
     * getAllocatingIPに設定されている値を取得する。
     */
    public int getAllocatingIP()
    {
    	Logging.getInstance().putMethod(this, "getAllocatingIP");
    	return allocatingIP;
    }

    /**
     * IPAddressの設定されている値を取得する。
     */
    public String getIPAddress()
    {
    	Logging.getInstance().putMethod(this, "getIPAddress");
    	// Null unless allocatingIP was static when the address was set.
    	return ipAddress;
    }
    
    /**
     * getAllocatingDNSに設定されている値を取得する。
     */
    public int getAllocatingDNS()
    {
    	Logging.getInstance().putMethod(this, "getAllocatingDNS");
    	return allocatingDNS;
    }

    /**
     * PrimaryDNSの設定されている値を取得する。<br>
     */
    public String getPrimaryDNS()
    {
    	Logging.getInstance().putMethod(this, "getPrimaryDNS");
    	// Null unless the DNS mode was static when it was set.
    	return primaryDNS;
    }
 
    /**
     * SecondaryDNSの設定されている値を取得する。
     */
    public String getSecondaryDNS()
    {
    	Logging.getInstance().putMethod(this, "getSecondaryDNS");
    	// Null unless the DNS mode was static when it was set.
    	return secondaryDNS;
    }		
}
