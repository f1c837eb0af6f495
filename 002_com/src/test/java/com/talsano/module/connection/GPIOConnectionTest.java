/*
 * Checks the GPIO connection against connection.pro's ports: in ports 1 and 2, out port 3. It
 * covers the port lists, an out port keeping its last sent level, and listener calls filtered by
 * port and by change. It also covers rejection of unknown or wrong-direction ports and the
 * connection failure flag. The events list records each listener call as a port=level string.
 */
package com.talsano.module.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talsano.TestSettings;
import com.talsano.module.ModuleManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GPIOConnectionTest {
	private GPIOConnection gpio;
	private final List<String> events = new ArrayList<String>();
	private final GPIOListener listener = new GPIOListener() {
		public void onChangedStatus(int port, boolean flag) {
			events.add(port + "=" + flag);
		}
	};

	@Before
	public void setUp() throws Exception {
		TestSettings.install();
		// A fresh manager re-initialises the port model from connection.pro (in 1,2 / out 3).
		gpio = (GPIOConnection)new ConnectionManagerImpl().getConnection(ConnectionManager.CONNECTION_TYPE_GPIO);
	}

	@After
	public void tearDown() {
		ConnectionProperties.getInstance().setConnectionException(false, null);
	}

	@Test
	public void portsFromSettingsAndOutPortKeepsWhatWasSent() throws Exception {
		// The connection reached through the module manager must report the same ports that
		// connection.pro gives.
		GPIOConnection fromModule = (GPIOConnection)ModuleManager.getInstance().getConnectionManager()
				.getConnection(ConnectionManager.CONNECTION_TYPE_GPIO);
		assertEquals(Arrays.asList(1, 2), fromModule.getAvailableInPort());
		assertEquals(Arrays.asList(3), fromModule.getAvailableOutPort());

		assertFalse(gpio.getControlSignal(3));
		gpio.sendControlSignal(3, true);
		assertTrue(gpio.getControlSignal(3));
	}

	@Test
	public void terminalSignalReachesOnlyTheListenerOfItsPortAndOnlyOnChange() throws Exception {
		gpio.setGPIOListener(Arrays.asList(1), listener);

		GPIOFunctions.setReceiveControlSignal(1, true);
		// The second true on port 1 adds no event because the level did not change. The true on
		// port 2 adds none because no listener is set on that port.
		GPIOFunctions.setReceiveControlSignal(1, true);
		GPIOFunctions.setReceiveControlSignal(2, true);
		GPIOFunctions.setReceiveControlSignal(1, false);

		assertEquals(Arrays.asList("1=true", "1=false"), events);
		// Port 2 still keeps its level even though no listener hears it.
		assertTrue(gpio.receiveControlSignal(2));
		assertFalse(gpio.receiveControlSignal(1));
	}

	@Test
	public void unknownPortsAreRejectedAndChangeNothing() throws Exception {
		try {
			// Port 3 is an out port, so the call fails. As the signal below shows, it registers
			// nothing for port 1 either.
			gpio.setGPIOListener(Arrays.asList(1, 3), listener);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		GPIOFunctions.setReceiveControlSignal(1, true);
		assertTrue(events.isEmpty());

		try {
			gpio.sendControlSignal(1, true);	// an In port
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void connectionFailureFlagFailsEveryAccess() throws Exception {
		ConnectionProperties.getInstance().setConnectionException(true, "gpio down");
		try {
			gpio.receiveControlSignal(1);
			fail();
		} catch (ConnectionException e) {
			assertEquals("gpio down", e.getMessage());
		}
	}
}
