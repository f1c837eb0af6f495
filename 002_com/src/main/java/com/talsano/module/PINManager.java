package com.talsano.module;

import com.talsano.win.Logging;

/**
 * PIN management of the UIM. ModuleManager creates it on the first request; creation fails as the
 * other module calls do, so the next request tries again.
 */
public class PINManager {

	PINManager() throws ExternalStatusException, ModuleException, DeviceException {
		Logging.getInstance().putMethod(this, "PINManager");

		ModuleManager.checkModuleState();
	}
}
