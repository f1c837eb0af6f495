/*
 * Checks what the serial connection reports before any port is opened. It covers the connection
 * types in the order the manager lists them, and the device names and speeds from connection.pro.
 * It also covers mapping the terminal's COM name to its device and the checks getSerial makes on
 * its argument and on the failure flag.
 */
package com.talsano.module.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.talsano.TestSettings;
import com.talsano.module.ModuleManager;
import com.talsano.win.SystemProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Serial objects themselves need the serial natives; only what comes before them is tested. */
public class SerialConnectionTest {
	private ConnectionManager manager;

	@Before
	public void setUp() throws Exception {
		TestSettings.install();
		manager = ModuleManager.getInstance().getConnectionManager();
	}

	@After
	public void tearDown() {
		ConnectionProperties.getInstance().setConnectionException(false, null);
	}

	@Test
	public void terminalFindsItsPortAmongTheSerialSpecs() {
		// As TerminalIF's constructor does: system.pro's COM name (COM9) selects the USB00 spec.
		assertArrayEquals(new int[] {ConnectionManager.CONNECTION_TYPE_GPIO, ConnectionManager.CONNECTION_TYPE_SERIAL,
				ConnectionManager.CONNECTION_TYPE_I2C}, manager.getAvailableConnections());
		SerialConnection serial = (SerialConnection)manager.getConnection(ConnectionManager.CONNECTION_TYPE_SERIAL);
		List<String> names = new ArrayList<String>();
		for (SerialSpec spec : serial.getSerialSpec()) {
			names.add(spec.getDeviceName());
		}
		assertEquals(Arrays.asList("UART00", "USB00"), names);
		// COM9 is both system.pro's TERMINALPORT and USB00's port, so the lookup yields USB00.
		assertEquals("USB00", ConnectionProperties.getInstance().getTerminalPort(SystemProperties.getInstance().getTerminalPort()));
		// UART00SPEC's text "9600,115200" becomes a list of Long values.
		assertEquals(Arrays.asList(9600L, 115200L), serial.getSerialSpec().get(0).getCommSpeedList());
	}

	@Test
	public void getSerialRejectsNullForeignSpecAndConnectionFailure() throws Exception {
		SerialConnection serial = (SerialConnection)manager.getConnection(ConnectionManager.CONNECTION_TYPE_SERIAL);
		try {
			serial.getSerial(null);
			fail();
		} catch (NullPointerException expected) {
		}
		try {
			// A spec built here, with UART00's name and port but only one speed, is not one the
			// connection reported, so it is rejected.
			serial.getSerial(new SerialSpec(Arrays.asList(9600L), "UART00", "COM8"));
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// With the failure flag set, even a spec the connection reported fails, and the exception
		// carries the flag's message.
		ConnectionProperties.getInstance().setConnectionException(true, "no port");
		try {
			serial.getSerial(serial.getSerialSpec().get(0));
			fail();
		} catch (ConnectionException e) {
			assertEquals("no port", e.getMessage());
		}
	}
}
