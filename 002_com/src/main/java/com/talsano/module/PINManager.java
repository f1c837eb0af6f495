package com.talsano.module;

import com.talsano.win.Logging;

/**
 * PIN management of the UIM. ModuleManager creates it on the first request; creation fails as the
 * other module calls do, so the next request tries again.
 */
public class PINManager {

	PINManager() throws ExternalStatusException, ModuleException, DeviceException {
		Logging.getInstance().putMethod(this, "PINManager");

		// Same order as ModuleManager.updateSystem: module error, device error, missing UIM.
		if (ModuleProperties.getInstance().getModuleException() == true) {
			throw new ModuleException(ModuleProperties.getInstance().getModuleExceptionMessage());
		}
		if (ModuleProperties.getInstance().getDeviceException() == true) {
			throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());
		}
		if (ModuleProperties.getInstance().getUIM() == false) {
			throw new ExternalStatusException(ModuleProperties.getInstance().getExternalStatusExceptionStatus(),
					ModuleProperties.getInstance().getExternalStatusExceptionMessage());
		}
	}
}
