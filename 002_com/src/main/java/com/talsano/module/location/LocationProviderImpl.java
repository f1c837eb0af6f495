package com.talsano.module.location;

import com.talsano.module.ExternalStatusException;
import com.talsano.module.ModuleProperties;
import com.talsano.module.RegulationException;
import com.talsano.win.Logging;

import java.util.Date;

/**
 * The LocationProvider that ModuleManager hands out, one per location method. Positions come from
 * LocationProperties (location.pro, changed by the terminal's "location" command); the terminal's
 * "locationException" command makes positioning fail, and "locationstatus" sets the status.
 */
public class LocationProviderImpl extends LocationProvider {

	/** Location method (METHOD_STANDARD, METHOD_STANDALONE or METHOD_AUTO) **/
	private int locationSystem;
	private int measurementMode = MODE_STANDARD;
	private int status = STATUS_IDLE;
	private ProviderLocationListener providerLocationListener = null;

	public LocationProviderImpl(int locationSystem) {
		super(locationSystem);
		// The base constructor only logs the method, so it is kept here.
		this.locationSystem = locationSystem;
	}

	/**
	 * Provides the current location to the network (terminal side), telling the listener set by
	 * setProviderLocationStartedListener first.
	 * @param accuracy accuracy of the provided location
	 * @return the provided location, or null if positioning failed
	 */
	public Location ProvideLocation(int accuracy) {
		Logging.getInstance().putMethod(this, "ProvideLocation", String.valueOf(accuracy));
		ProviderLocationListener listener = providerLocationListener;
		if (listener != null) {
			listener.onProvideLocationStarted(accuracy);
		}
		if (LocationProperties.getInstance().getLocationException()) {
			return null;
		}
		Location location = LocationProperties.getInstance().getLocation();
		return new Location(location.getLatitude(), location.getLongitude(),
				Location.ALTITUDE_UNKNOWN, new Date().getTime(), accuracy);
	}

	/**
	 * Sets the status (terminal side): STATUS_IDLE, STATUS_MEASUREMENT or STATUS_EMERGENCY.
	 */
	public void setStatus(int status) {
		Logging.getInstance().putMethod(this, "setStatus", String.valueOf(status));
		this.status = status;
	}

	@Override
	public int getStatus() throws LocationException {
		Logging.getInstance().putMethod(this, "getStatus");
		checkLocationException();
		return status;
	}

	/**
	 * Returns the current location, time-stamped now.
	 * @throws RegulationException during an emergency session
	 * @throws ExternalStatusException without a UIM
	 * @throws LocationException when positioning is set to fail
	 */
	@Override
	public Location getLocation() throws LocationException, RegulationException, ExternalStatusException {
		Logging.getInstance().putMethod(this, "getLocation");
		if (status == STATUS_EMERGENCY) {
			throw new RegulationException();
		}
		if (ModuleProperties.getInstance().getUIM() == false) {
			throw new ExternalStatusException(ModuleProperties.getInstance().getExternalStatusExceptionStatus(),
					ModuleProperties.getInstance().getExternalStatusExceptionMessage());
		}
		checkLocationException();
		Location location = LocationProperties.getInstance().getLocation();
		return new Location(location.getLatitude(), location.getLongitude());
	}

	/**
	 * Ends a measurement in progress: the status goes back to STATUS_IDLE.
	 */
	@Override
	public void interrupt() throws LocationException {
		Logging.getInstance().putMethod(this, "interrupt");
		checkLocationException();
		if (status == STATUS_MEASUREMENT) {
			status = STATUS_IDLE;
		}
	}

	@Override
	public int getMeasurementMode() {
		Logging.getInstance().putMethod(this, "getMeasurementMode");
		return measurementMode;
	}

	/**
	 * @param mode MODE_STANDARD or MODE_QUALITY_PRIORITY
	 * @throws IllegalArgumentException for any other value
	 */
	@Override
	public void setMeasurementMode(int mode) {
		Logging.getInstance().putMethod(this, "setMeasurementMode", String.valueOf(mode));
		if (mode != MODE_STANDARD && mode != MODE_QUALITY_PRIORITY) {
			throw new IllegalArgumentException();
		}
		measurementMode = mode;
	}

	@Override
	public void setProviderLocationStartedListener(ProviderLocationListener listener) {
		Logging.getInstance().putMethod(this, "setProviderLocationStartedListener");
		providerLocationListener = listener;
	}

	private void checkLocationException() throws LocationException {
		if (LocationProperties.getInstance().getLocationException()) {
			throw new LocationException(LocationProperties.getInstance().getLocationExceptionStatus(),
					LocationProperties.getInstance().getLocationExceptionMessage());
		}
	}
}
