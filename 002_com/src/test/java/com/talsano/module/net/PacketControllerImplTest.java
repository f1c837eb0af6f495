/*
 * Checks that a session from a controller built with IP setting info is in the outgoing-call state
 * once sent.
 */
package com.talsano.module.net;

import static org.junit.Assert.assertEquals;

import com.talsano.TestSettings;

import org.junit.Test;

public class PacketControllerImplTest {

	@Test
	public void aSessionOfAControllerMadeWithPdpInfoIsSent() throws Exception {
		TestSettings.install();
		Session session = new PacketControllerImpl(new IPSettingInfo(0, "user", "pass")).createSession("pdp.example");
		session.send();
		assertEquals(Session.CONNECTION_STATUS_OUTGOING_CALL, session.getConnectedStatus());
	}
}
