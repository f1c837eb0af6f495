/*
 * Checks the flash file manager against the FFSDIR folder that TestSettings writes. It covers the
 * listed file names, a write-then-read round trip of bytes, rejection of a name outside the list,
 * and an I/O failure flag set through ConnectionProperties reaching the caller with its own
 * message.
 */
package com.talsano.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.talsano.TestSettings;
import com.talsano.module.connection.ConnectionProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FFSAccessManagerTest {
	private FFSAccessManager ffs;

	@Before
	public void setUp() throws Exception {
		TestSettings.install();
		ffs = FFSAccessManager.getInstance();
	}

	@After
	public void tearDown() {
		// The failure flags live in a shared singleton, so each test clears them, or later tests
		// in the JVM would fail.
		ConnectionProperties.getInstance().setIOExcepton(false, null);
		ConnectionProperties.getInstance().setConnectionException(false, null);
	}

	@Test
	public void listedFileIsWrittenAndReadBackByName() throws Exception {
		List<FFSFile> files = ffs.getFileList();
		assertEquals(10, files.size());
		assertEquals("ffsfile03.dat", files.get(3).toString());

		OutputStream out = ffs.openOutputStream(files.get(3), false);
		out.write(new byte[] {1, 2, (byte)0xff});
		out.close();
		// A new FFSFile with the same name names the same file.
		InputStream in = ffs.openInputStream(new FFSFile("ffsfile03.dat"));
		assertEquals(1, in.read());
		assertEquals(2, in.read());
		// 0xff comes back as 255 rather than -1, since read returns an unsigned byte.
		assertEquals(0xff, in.read());
		assertEquals(-1, in.read());
		in.close();
	}

	@Test
	public void unlistedNameIsRejected() throws Exception {
		try {
			ffs.openInputStream(new FFSFile("other.dat"));
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("other.dat", e.getMessage());
		}
	}

	@Test
	public void ioFailureCarriesTheIOExceptionMessage() {
		// The connection flag is turned off but given a message, so only the I/O flag's message
		// can be the one that reaches the exception.
		ConnectionProperties.getInstance().setConnectionException(false, "connection");
		ConnectionProperties.getInstance().setIOExcepton(true, "disk error");
		try {
			ffs.getRemainSize();
			fail();
		} catch (IOException e) {
			assertEquals("disk error", e.getMessage());
		}
	}
}
