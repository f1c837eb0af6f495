/*
 * Checks the order in which getPINManager reports failures: a module failure comes before a
 * missing UIM. With both cleared, the manager is made once and the same object is returned
 * afterwards.
 */
package com.talsano.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.talsano.TestSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PINManagerTest {
	private ModuleManager module;

	@Before
	public void setUp() throws Exception {
		TestSettings.install();
		module = ModuleManager.getInstance();
	}

	@After
	public void tearDown() {
		// Module flags are shared by the whole JVM, so the failure flag and the UIM state are put
		// back after each test.
		ModuleProperties.getInstance().setModuleException(false, null);
		ModuleProperties.getInstance().setUIM(true);
	}

	@Test
	public void pinManagerNeedsModuleAndUimAndIsKeptOnceMade() throws Exception {
		ModuleProperties.getInstance().setUIM(false);
		ModuleProperties.getInstance().setExternalStatusException(true, 5, "no UIM");
		ModuleProperties.getInstance().setModuleException(true, "module down");
		try {
			module.getPINManager();
			fail();
		} catch (ModuleException e) {
			assertEquals("module down", e.getMessage());
		}
		// With only the module flag cleared, the missing UIM now decides the outcome.
		ModuleProperties.getInstance().setModuleException(false, null);
		try {
			module.getPINManager();
			fail();
		} catch (ExternalStatusException e) {
			assertEquals(5, e.getStatus());
			assertEquals("no UIM", e.getMessage());
		}
		ModuleProperties.getInstance().setUIM(true);
		PINManager pin = module.getPINManager();
		assertSame(pin, module.getPINManager());
	}
}
