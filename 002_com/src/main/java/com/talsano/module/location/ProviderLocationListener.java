package com.talsano.module.location;

/**
 * This is used for receiving notifications from the LocationProvider when
 * providing a location has started. The listener is registered by
 * {@link LocationProvider#setProviderLocationStartedListener}.
 */
public interface ProviderLocationListener {

	/**
	 * Called when providing a location has started.
	 */
	public void onProvideLocationStarted(int loc);
}
