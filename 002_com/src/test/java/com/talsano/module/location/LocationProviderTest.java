/*
 * Checks the METHOD_AUTO location provider against the location singleton, whose flags and stored
 * location the tests set directly. It covers the returned fields and the order of failures:
 * emergency status, then missing UIM, then the location flag. It also covers ProvideLocation's
 * listener call and null result, and interrupt.
 */
package com.talsano.module.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.talsano.TestSettings;
import com.talsano.lang.Degree;
import com.talsano.module.ExternalStatusException;
import com.talsano.module.ModuleManager;
import com.talsano.module.ModuleProperties;
import com.talsano.module.RegulationException;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LocationProviderTest {
	private LocationProviderImpl provider;

	@Before
	public void setUp() throws Exception {
		TestSettings.install();
		provider = (LocationProviderImpl)ModuleManager.getInstance().getLocationProvider(LocationProvider.METHOD_AUTO);
		// Status is reset before each test, so emergency or measurement status left by an earlier
		// test cannot change this one's outcome.
		provider.setStatus(LocationProvider.STATUS_IDLE);
	}

	@After
	public void tearDown() {
		LocationProperties.getInstance().setLocationException(false, 0, null);
		ModuleProperties.getInstance().setUIM(true);
	}

	@Test
	public void appGetsTheLocationTheTerminalSet() throws Exception {
		// A different method yields a different provider object.
		assertNotSame(provider, ModuleManager.getInstance().getLocationProvider(LocationProvider.METHOD_STANDARD));
		// The getters read back 35 as the latitude's degree part and 4 as the longitude's
		// centisecond part.
		LocationProperties.getInstance().setLocation(new Location(new Degree(35, 1, 2), new Degree(139, 3, 4)));

		Location location = provider.getLocation();
		assertEquals(35, location.getLatitude().getDegreePart());
		assertEquals(4, location.getLongitude().getCentisecondPart());
	}

	@Test
	public void getLocationFailsByEmergencyThenUimThenLocationFlag() throws Exception {
		// All three failure causes are set at once; each later step clears one of them to show
		// which cause wins.
		LocationProperties.getInstance().setLocationException(true, LocationException.TIMEOUT, "no fix");
		ModuleProperties.getInstance().setUIM(false);
		provider.setStatus(LocationProvider.STATUS_EMERGENCY);
		try {
			provider.getLocation();
			fail();
		} catch (RegulationException expected) {
		}

		provider.setStatus(LocationProvider.STATUS_IDLE);
		try {
			provider.getLocation();
			fail();
		} catch (ExternalStatusException expected) {
		}

		ModuleProperties.getInstance().setUIM(true);
		try {
			provider.getLocation();
			fail();
		} catch (LocationException e) {
			assertEquals(LocationException.TIMEOUT, e.getStatus());
			assertEquals("no fix", e.getMessage());
		}
	}

	@Test
	public void provideLocationTellsTheListenerAndReturnsNullOnFailure() throws Exception {
		final List<Integer> started = new ArrayList<Integer>();
		provider.setProviderLocationStartedListener(new ProviderLocationListener() {
			public void onProvideLocationStarted(int loc) {
				started.add(loc);
			}
		});
		// The result carries the accuracy passed in, 4 here, and the stored position's fields.
		Location provided = provider.ProvideLocation(4);
		assertEquals(4, provided.getAccuracy());
		assertEquals(LocationProperties.getInstance().getLocation().getLatitude().getMinutePart(),
				provided.getLatitude().getMinutePart());

		LocationProperties.getInstance().setLocationException(true, LocationException.POSITIONING_FAILURE, null);
		assertNull(provider.ProvideLocation(4));
		// The listener heard both calls, including the one that returned null.
		assertEquals(2, started.size());
	}

	@Test
	public void interruptEndsAMeasurementAndFlagFailsStatus() throws Exception {
		provider.setStatus(LocationProvider.STATUS_MEASUREMENT);
		provider.interrupt();
		assertEquals(LocationProvider.STATUS_IDLE, provider.getStatus());

		LocationProperties.getInstance().setLocationException(true, LocationException.UNDEFINED, "gps");
		try {
			// With the location flag set, even reading the status fails.
			provider.getStatus();
			fail();
		} catch (LocationException expected) {
		}
	}
}
