package com.talsano.module.net;

import com.talsano.win.Logging;

/**
 * POP client for one server and SSL setting. MailManager creates one per distinct setting and
 * hands it out again for the same setting.
 */
public class POPClient {
	/* POP server information (MailManager's own copy). */
	private POPServerInfo popServer;

	/* Whether the SSL communication is used or not. */
	private boolean isSSL;

	POPClient(POPServerInfo popServer, boolean isUseSSL) {
		Logging.getInstance().putMethod(this, "POPClient", popServer.getPOPServerName(), String.valueOf(isUseSSL));
		this.popServer = popServer;
		this.isSSL = isUseSSL;
	}
}
