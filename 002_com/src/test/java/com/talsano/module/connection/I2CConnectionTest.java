/*
 * Drives the emulated I2C bus through the files TestSettings names: send appends hex text to the
 * input file, and a master's writes are read back from the output file. It covers a master talking
 * to the slave address listed in settings, the failures a master meets, and a slave listener told
 * of incoming data.
 */
package com.talsano.module.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.talsano.TestSettings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

/** The emulated bus: I2CINPUT holds what the other side sends, I2COUTPUT what was sent (hex text). */
public class I2CConnectionTest {
	private I2CConnection i2c;
	private I2CSpec spec;

	@Before
	public void setUp() throws Exception {
		TestSettings.install();
		// A fresh connection each time: master and slave exclude each other on one connection.
		i2c = (I2CConnection)new ConnectionManagerImpl().getConnection(ConnectionManager.CONNECTION_TYPE_I2C);
		// Every test uses the first spec the connection reports.
		spec = i2c.getI2CSpec().get(0);
	}

	/**
	 * Appends rather than overwrites, so the input file collects text across tests in the same
	 * JVM.
	 */
	private static void send(String hex) throws IOException {
		Files.write(new File(TestSettings.I2C_IN).toPath(), hex.getBytes(), StandardOpenOption.APPEND);
	}

	@Test
	public void masterWritesThenReadsTheListedSlave() throws Exception {
		I2CMaster master = i2c.getI2CMaster(spec, 80);
		assertSame(master, i2c.getI2CMaster(spec, 80));
		master.start();
		send("ab cd");

		// The written bytes 0x12 and 0x7F reach the output file as the upper-case hex text 127F.
		// The two bytes read back are the ones queued as "ab cd".
		assertArrayEquals(new byte[] {(byte)0xAB, (byte)0xCD}, master.sendCombinedFormat(new byte[] {0x12, 0x7f}, 2));
		assertEquals("127F", new String(Files.readAllBytes(new File(TestSettings.I2C_OUT).toPath())));
	}

	@Test
	public void masterTransfersFailWithoutAnswer() throws Exception {
		I2CMaster unlisted = i2c.getI2CMaster(spec, 81);
		unlisted.start();
		try {
			// Address 81 is not the I2CSLAVEADDR of 80, so even a write that asks for nothing back
			// fails.
			unlisted.sendCombinedFormat(new byte[] {1}, 0);
			fail("address 81 is not in I2CSLAVEADDR");
		} catch (IOException expected) {
		}

		I2CMaster stopped = i2c.getI2CMaster(spec, 80);
		stopped.stop();
		try {
			stopped.getOutputStream().write(1);
			fail("not started");
		} catch (IOException expected) {
		}

		stopped.start();
		try {
			// An empty write asking for one byte back fails when the input file holds nothing
			// unread.
			stopped.sendCombinedFormat(new byte[0], 1);	// nothing in I2CINPUT
			fail("no data");
		} catch (IOException expected) {
		}
		try {
			// 12345 is not one of I2CSPEED's values, 100000 and 400000.
			stopped.setCommSpeed(12345);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void slaveListenerHearsOfDataFromTheMaster() throws Exception {
		I2CSlave slave = i2c.getI2CSlave(spec, 0);
		final BlockingQueue<I2CDevice> received = new ArrayBlockingQueue<I2CDevice>(4);
		slave.setI2CListener(new I2CListener() {
			public void onReceived(I2CDevice device) {
				received.add(device);
			}
		});
		try {
			send("5A");
			assertSame(slave, received.poll(5, TimeUnit.SECONDS));
			InputStream in = slave.getInputStream();
			assertEquals(0x5A, in.read());
			assertEquals(-1, in.read());
		} finally {
			// The listener is removed even if an assertion fails, so later bus data is not fed to
			// this queue.
			slave.setI2CListener(null);
		}
	}
}
