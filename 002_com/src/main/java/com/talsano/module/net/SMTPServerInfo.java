/*
 * Holds SMTP server settings: host, port, account, password and authentication type. The host
 * string may carry a ":port" suffix, which ParseAddress splits off, defaulting to port 25; the
 * one-argument constructor uses no account, no password and no authentication. Every accessor logs
 * its call.
 */
package com.talsano.module.net;

import com.talsano.win.Logging;

public class SMTPServerInfo {
	private String account = null;
	private String password = null;
	private String smtpServerName = null;
	private int auth = 0;
	/**
	 * Port 25 until a server name is set; clearing the name sets it to 0.
	 */
	private int portNo = 25;

	public static final int SMTP_AUTH_TYPE_DIGESTMD5 = 0;
	public static final int SMTP_AUTH_TYPE_CRAMMD5 = 1;
	public static final int SMTP_AUTH_TYPE_LOGIN = 2;
	public static final int SMTP_AUTH_TYPE_PLAIN = 3;
	public static final int SMTP_AUTH_TYPE_NONE = 4;

	private static final int DEFAULT_PORT_NUMBER = 25;

	public SMTPServerInfo(String smtpServerName) {
		this(smtpServerName, null, null, SMTP_AUTH_TYPE_NONE);
	}

	public SMTPServerInfo(String serverName, String account, String password, int auth) {
		Logging.getInstance().putMethod(this, "SMTPServerInfo", serverName, account,
				password == null ? null : "****",
				String.valueOf(auth));

		try {
			this.setAccount(account);
			this.setPassword(password);
			this.setAuthentication(auth);
			// An out-of-range auth value or a bad address makes the constructor throw
			// IllegalArgumentException.
			this.setSMTPServerName(serverName);
		} catch (IllegalArgumentException e) {
			throw e;
		}
	}

	public void setSMTPServerName(String smtpServerName) {
		Logging.getInstance().putMethod(this, "setSMTPServerName", smtpServerName);

		if (smtpServerName != null) {
			ParseAddress pa;
			try {
				// "host:587" gives server "host" and port 587, and "host" alone gives port 25.
				pa = new ParseAddress(smtpServerName, SMTPServerInfo.DEFAULT_PORT_NUMBER);
			} catch (IllegalArgumentException e) {
				throw e;
			}

			this.smtpServerName = pa.getServerAddr();
			this.portNo = pa.getPortNo();
		} else {
			// A null name clears both the server and its port.
			this.smtpServerName = null;
			this.portNo = 0;
		}
	}

	public void setAccount(String account) {
		Logging.getInstance().putMethod(this, "setAccount", account);

		this.account = account;
	}

	public void setPassword(String password) {
		// the password itself is kept out of the log
		Logging.getInstance().putMethod(this, "setPassword", password == null ? null : "****");

		this.password = password;
	}

	public void setAuthentication(int auth) {
		Logging.getInstance().putMethod(this, "setAuthentication", String.valueOf(auth));

		// The accepted range 0 to 4 covers the five SMTP_AUTH_TYPE constants.
		if (auth < 0 || auth > 4) 
			throw new IllegalArgumentException();

		this.auth = auth;
	}

	public String getSMTPServerName() {
		Logging.getInstance().putMethod(this, "getSMTPServerName");
		return smtpServerName;
	}

	public String getAccount() {
		Logging.getInstance().putMethod(this, "getAccount");
		return account;
	}

	public String getPassword() {
		Logging.getInstance().putMethod(this, "getPassword");
		return password;
	}

	public int getAuthentication() {
		Logging.getInstance().putMethod(this, "getAuthentication");
		return auth;
	}

	/**
	 * Package-private; returns the port parsed from the server name, or 0 after the name is
	 * cleared.
	 */
	int getPortNo() {
		Logging.getInstance().putMethod(this, "getPortNo");
		return portNo;
	}
}
