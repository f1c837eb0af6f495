package com.talsano.module.net;

import com.talsano.win.Logging;

import java.util.HashMap;

/**
 * This class is an interface for creating/managing some classes to control all
 * the mail services including SMTP and POP3.
 */
public class MailManager {

	/* MailManager Instance. */
	private static MailManager mailManagerInstance = null;

	/* The pop client list. */
	private static HashMap<POPClientParam, POPClient> popClientTbl = new HashMap<POPClientParam, POPClient>();

	/* The smtp client list. */
	private static HashMap<SMTPClientParam, SMTPClient> smtpClientTbl = new HashMap<SMTPClientParam, SMTPClient>();

	/**
	 * Key under which a POP client is cached.
	 */
	private static class POPClientParam {

		/* POP server information. */
		private POPServerInfo popServer = null;

		/* Whether the SSL communication is used or not. */
		private boolean isSSL = false;

		/**
		 * Initializes a new instance of POPClientParam class with the specified
		 * information of the POP server and an indicator whether the SSL is
		 * enabled or not.
		 * 
		 * @param popServer
		 *            A POP server
		 * @param isUseSSL
		 *            TRUE, if the SSL communication is used.
		 */
		private POPClientParam(POPServerInfo popServer, boolean isUseSSL) {
			this.popServer = popServer;
			this.isSSL = isUseSSL;
		}

		/**
		 * Gets the information of a POP server.
		 * 
		 * @return the information of a POP server.
		 */
		public POPServerInfo getPOPServerInfo() {
			return popServer;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}

			if (!(obj instanceof POPClientParam)) {
				return false;
			}

			POPClientParam param = (POPClientParam) obj;

			if (!(isStringEquals(param.popServer.getPOPServerName(),
					this.popServer.getPOPServerName()))) {
				return false;
			}
			if (!(isStringEquals(param.popServer.getAccount(),
					this.popServer.getAccount()))) {
				return false;
			}
			if (!(isStringEquals(param.popServer.getPassword(),
					this.popServer.getPassword()))) {
				return false;
			}
			if (param.isSSL != this.isSSL) {
				return false;
			}

			return true;
		}

		@Override
		public int hashCode() {
			// Built from the same fields equals compares, so equal keys give equal strings and
			// equal hashes.
			StringBuffer buffer = new StringBuffer();
			buffer.append(this.popServer.getPOPServerName());
			buffer.append(this.popServer.getAccount());
			buffer.append(this.popServer.getPassword());
			buffer.append(this.isSSL);

			return buffer.toString().hashCode();
		}

		private boolean isStringEquals(String s1, String s2) {
			return (s1 == null ? s2 == null : s1.equals(s2));
		}
	}

	/**
	 * Key under which an SMTP client is cached.
	 */
	private static class SMTPClientParam {

		/* SMTP server information. */
		private SMTPServerInfo smtpServer = null;

		/* Whether the SSL communication is used or not. */
		private boolean isSSL = false;

		/**
		 * Initializes a new instance of SMTPClientParam class with the
		 * specified information of the SMTP server and an indicator whether the
		 * SSL is enabled or not.
		 * 
		 * @param smtpServer
		 *            A SMTP server
		 * @param isUseSSL
		 *            TRUE, if the SSL communication is used.
		 */
		private SMTPClientParam(SMTPServerInfo smtpServer, boolean isUseSSL) {
			this.smtpServer = smtpServer;
			this.isSSL = isUseSSL;
		}

		/**
		 * Gets the information of a SMTP server.
		 * 
		 * @return the information of a SMTP server.
		 */
		public SMTPServerInfo getSMTPServerInfo() {
			return this.smtpServer;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}

			if (!(obj instanceof SMTPClientParam)) {
				return false;
			}

			SMTPClientParam param = (SMTPClientParam) obj;

			if (!(isStringEquals(param.smtpServer.getSMTPServerName(),
					this.smtpServer.getSMTPServerName()))) {
				return false;
			}
			if (!(isStringEquals(param.smtpServer.getAccount(),
					this.smtpServer.getAccount()))) {
				return false;
			}
			if (!(isStringEquals(param.smtpServer.getPassword(),
					this.smtpServer.getPassword()))) {
				return false;
			}
			if (param.smtpServer.getAuthentication() != this.smtpServer
					.getAuthentication()) {
				return false;
			}
			if (param.isSSL != this.isSSL) {
				return false;
			}

			return true;
		}

		@Override
		public int hashCode() {
			StringBuffer buffer = new StringBuffer();
			buffer.append(this.smtpServer.getSMTPServerName());
			buffer.append(this.smtpServer.getAccount());
			buffer.append(this.smtpServer.getPassword());
			buffer.append(this.smtpServer.getAuthentication());
			buffer.append(this.isSSL);

			return buffer.toString().hashCode();
		}

		private boolean isStringEquals(String s1, String s2) {
			return (s1 == null ? s2 == null : s1.equals(s2));
		}
	}

	/**
	 * Initializes a new instance of MailManager class.
	 */
	MailManager() {
	}

	/**
	 * Returns an instance of the MailManager class.
	 * 
	 * @return The MailManager singleton.
	 */
	public synchronized static MailManager getInstance() {
		// Created lazily under the class lock, so all callers share one instance.
		if (mailManagerInstance == null) {
			mailManagerInstance = new MailManager();
		}
		Logging.getInstance().putMethod(mailManagerInstance, "getInstance");
		return mailManagerInstance;
	}

	/**
	 * Returns a POP client according to the specified POP server's information.
	 * 
	 * @param popServerInfo
	 *            The POP server's information.
	 * @param isUseSSL
	 *            Whether the SSL communication is used or not?
	 * @return A POP client.
	 */
	public POPClient getPOPClient(POPServerInfo popServerInfo, boolean isUseSSL) {
		if (popServerInfo == null) {
			throw new NullPointerException("popServer is null.");
		}
		// Lookup and insert happen under one lock, so two threads asking with the same settings
		// get the same client.
		synchronized (this) {
			// The key and the client share a new POPServerInfo built from the caller's current
			// values. Clients are reused while server name, account, password and SSL flag all
			// match.
			POPServerInfo spi = new POPServerInfo(
					popServerInfo.getPOPServerName(),
					popServerInfo.getAccount(), popServerInfo.getPassword());
			POPClientParam param = new POPClientParam(spi, isUseSSL);

			if (popClientTbl.containsKey(param)) {
				return popClientTbl.get(param);
			}

			POPClient popClient = new POPClient(spi, isUseSSL);
			popClientTbl.put(param, popClient);
			return popClient;
		}
	}

	/**
	 * Returns a SMTP client according to the specified SMTP server's
	 * information.
	 * 
	 * @param smtpServerInfo
	 *            The SMTP server's information.
	 * @param isUseSSL
	 *            Whether the SSL communication is used or not?
	 * @return A SMTP client.
	 */
	public SMTPClient getSMTPClient(SMTPServerInfo smtpServerInfo,
			boolean isUseSSL) {
		if (smtpServerInfo == null) {
			throw new NullPointerException("smtpServer is null.");
		}

		// Unless getAuthentication() returns 4, account and password must both be non-null.
		if ((smtpServerInfo.getAuthentication() != 4)
				&& ((smtpServerInfo.getAccount() == null) || (smtpServerInfo
						.getPassword() == null))) {
			throw new IllegalArgumentException("smtpServer is invalid.");
		}

		// The key and the client share a new SMTPServerInfo built from the caller's current
		// values. A matching key returns the cached client.
		SMTPServerInfo spi = new SMTPServerInfo(
				smtpServerInfo.getSMTPServerName(),
				smtpServerInfo.getAccount(), smtpServerInfo.getPassword(),
				smtpServerInfo.getAuthentication());
		SMTPClientParam param = new SMTPClientParam(spi, isUseSSL);

		synchronized (smtpClientTbl) {
			if (smtpClientTbl.containsKey(param)) {
				return smtpClientTbl.get(param);
			}

			SMTPClient smtpClient = new SMTPClient(spi, isUseSSL);
			smtpClientTbl.put(param, smtpClient);
			return smtpClient;
		}
	}
}
