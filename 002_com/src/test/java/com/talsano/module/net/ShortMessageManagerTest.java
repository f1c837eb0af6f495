/*
 * Checks the short message manager and related types. It covers the SMS centre number rules, and
 * that sending a saved message changes only the entry in its own storage. It also covers line
 * breaks and backslashes surviving a saved message and a saved mail body, and the short message
 * flag winning over the mail and session flags with its own status and message.
 */
package com.talsano.module.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talsano.TestSettings;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ShortMessageManagerTest {
	private ShortMessageManager manager;

	@Before
	public void setUp() throws Exception {
		TestSettings.install();
		manager = ShortMessageManager.getInstance();
	}

	@After
	public void tearDown() {
		// Only the short message flag is reset here; the test that sets the mail and session flags
		// clears them itself.
		NetProperties.getInstance().setShortMessageException(false, 0, null);
	}

	/**
	 * Every rejection must carry this exact message, so a different IllegalArgumentException still
	 * fails the test.
	 */
	private void assertScaRejected(String sca, String tosca) throws Exception {
		try {
			manager.setSMSCenterNumber(sca, tosca);
			fail(sca);
		} catch (IllegalArgumentException e) {
			assertEquals("sca is invalid.", e.getMessage());
		}
	}

	@Test
	public void centerNumberIsSetWhenValid() throws Exception {
		manager.setSMSCenterNumber("+819012345678", "145");
		assertEquals("+819012345678", ShortMessageFunctions.getSMSCenterNumber());
		// 184/186 are caller-ID prefixes of destination numbers, not a rule for the centre.
		manager.setSMSCenterNumber("18490123*#", "128");
		assertEquals("18490123*#", ShortMessageFunctions.getSMSCenterNumber());
	}

	@Test
	public void centerNumberRules() throws Exception {
		// The rejected cases are: empty, a lone plus, a hyphen, a plus not at the start, and 21
		// digits. The last line shows that 20 digits after a leading plus are accepted.
		assertScaRejected("", "129");
		assertScaRejected("+", "145");
		assertScaRejected("090-1234", "129");
		assertScaRejected("090+1234", "129");
		assertScaRejected("123456789012345678901", "129");
		manager.setSMSCenterNumber("+12345678901234567890", "145");	// the '+' is not counted
	}

	/**
	 * The body is set to the number too, so each message can be told apart by its content.
	 */
	private static ShortMessage message(String to) {
		ShortMessage m = new ShortMessage();
		m.setToPhoneNumber(to);
		m.setMessage(to);
		return m;
	}

	@Test
	public void sendingASavedMessageMarksItInItsOwnStorage() throws Exception {
		ShortMessageBox box = manager.getShortMessageBox();
		box.setStorage(ShortMessageBox.ACTION_TYPE_SEND, ShortMessageBox.STORAGE_TYPE_UIM);
		int inUim = box.save(message("09011112222"));
		box.setStorage(ShortMessageBox.ACTION_TYPE_SEND, ShortMessageBox.STORAGE_TYPE_MODULE);
		int inModule = box.save(message("09033334444"));
		// Attribute 1 holds the status; the module entry's value is kept to show that sending the
		// UIM entry leaves it unchanged.
		String moduleStatus = box.get(inModule).getAttribute(1);

		box.send(inUim, false, 0);
		assertEquals("SENT", box.get(inUim).getAttribute(1));
		assertEquals("09033334444", box.get(inModule).getToPhoneNumber());
		assertEquals(moduleStatus, box.get(inModule).getAttribute(1));
	}

	@Test
	public void aSavedMessageKeepsItsLineBreaksAndBackslashes() throws Exception {
		ShortMessage m = message("09055556666");
		m.setMessage("line 1\nline 2\\");
		int number = manager.getShortMessageBox().save(m);
		assertEquals("line 1\nline 2\\", manager.getShortMessageBox().get(number).getMessage());
	}

	@Test
	public void aMailBodyOfSeveralLinesIsLoadedBackWhole() throws Exception {
		File file = File.createTempFile("mail", ".txt");
		// Only a unique path is wanted, so the file is deleted here; saveToFile then creates it,
		// and deleteOnExit removes it when the JVM exits.
		file.delete();
		file.deleteOnExit();
		Mail mail = new Mail();
		// The CRLF and backslashes check that the body is neither split at line breaks nor read as
		// escape sequences.
		mail.setBody("Dear all,\r\nsee C:\\nano\\x.");
		assertTrue(mail.saveToFile(file.getPath()));
		Mail loaded = new Mail();
		assertTrue(loaded.loadFromFile(file.getPath()));
		assertEquals(mail.getBody(), loaded.getBody());
	}

	@Test
	public void shortMessageFailureCarriesItsOwnStatusAndMessage() throws Exception {
		NetProperties.getInstance().setMailException(true, 7, "mail");
		NetProperties.getInstance().setSessionException(true, 8, "session");
		NetProperties.getInstance().setShortMessageException(true, ShortMessageException.STORAGE_FULL, "full");
		try {
			manager.getMessageFormat();
			fail();
		} catch (ShortMessageException e) {
			assertEquals(ShortMessageException.STORAGE_FULL, e.getStatus());
			assertEquals("full", e.getMessage());
		} finally {
			NetProperties.getInstance().setMailException(false, 0, null);
			NetProperties.getInstance().setSessionException(false, 0, null);
		}
	}
}
