package com.talsano.module.net;

import com.talsano.win.Logging;

/**
 * SMTP client for one server and SSL setting. MailManager creates one per distinct setting and
 * hands it out again for the same setting.
 */
public class SMTPClient {
	/* SMTP server information (MailManager's own copy). */
	private SMTPServerInfo smtpServer;

	/* Whether the SSL communication is used or not. */
	private boolean isSSL;

	SMTPClient(SMTPServerInfo smtpServer, boolean isUseSSL) {
		Logging.getInstance().putMethod(this, "SMTPClient", smtpServer.getSMTPServerName(), String.valueOf(isUseSSL));
		this.smtpServer = smtpServer;
		this.isSSL = isUseSSL;
	}
}
