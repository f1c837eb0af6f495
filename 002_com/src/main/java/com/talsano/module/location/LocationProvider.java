package com.talsano.module.location;

import com.talsano.module.ExternalStatusException;
import com.talsano.module.RegulationException;
import com.talsano.win.Logging;

/**
 * LocationProvider specified positioning work with the parameters, can get
 * {@link Location} from itself. There have two methods to get location, one
 * is synchronous in {@link #getLocation} method another is asynchronous
 * with {@link ProviderLocationListener}.
 * @see ProviderLocationListener
 */
public abstract class LocationProvider {
	
	/**
	 * Represents a standalone GPS(Global Positioning System) position-fix method.
	 */
	public static final int METHOD_STANDALONE = 1;
	
	/**
	 * Represents standard position-fix method.
	 */
	public static final int METHOD_STANDARD = 0;
	
	/**
	 * Represents position-fix method that can change the working GPS
	 * (Global Positioning System) and the CPS (Celluar Positioning System) automatically
	 * depending on user's device and surroundings.
	 */
	public static final int METHOD_AUTO = 2;
	
	/**
	 * Represents the quality priority mode, assignment position architecture that give
	 * preference to the accuracy and success rate of position.
	 */
	public static final int MODE_QUALITY_PRIORITY = 1;
	
	/**
	 * Represents a standard mode.
	 */
	public static final int MODE_STANDARD = 0;
	
	/**
	 * A status represent positioning is on idle.
	 */
	public static final int STATUS_IDLE = 0;
	
	/**
	 * A status represent positioning is in measurement.
	 */
	public static final int STATUS_MEASUREMENT = 1;
	
	/**
	 * A status represent positioning is in the emergency session.
	 */
	public static final int STATUS_EMERGENCY = 4;

	/**
	 * Returns the currently available location methods.
	 * @return the currently available location methods, or null if GPS is not available.
	 * @see LocationProvider#METHOD_AUTO
	 * @see LocationProvider#METHOD_STANDALONE
	 * @see LocationProvider#METHOD_STANDARD
	 */
	public static int[] getAvailableLocationMethod() {
		// Returns null when GPS is off. Otherwise it returns the configured methods, which are
		// also null if METHOD gave none.
		if(!LocationProperties.getInstance().getGPS()) return null;
		return LocationProperties.getInstance().getAvailableMethods();
	}
	
	/**
	 * Returns the currently available measurement modes.
	 * @return the currently available measurement modes.
	 * @see LocationProvider#MODE_STANDARD
	 * @see LocationProvider#MODE_QUALITY_PRIORITY
	 */
	public int[] getAvailableMeasurementMode(){
		Logging.getInstance().putMethod(this, "getAvailableMeasurementMode");
		// Returns null when the properties file set no valid MODE.
		return LocationProperties.getInstance().getAvailableMode();
	}
	
	/**
	 * Returns the current measurement mode.
	 * @return the current measurment mode.
	 * @see LocationProvider#MODE_STANDARD
	 * @see LocationProvider#MODE_QUALITY_PRIORITY
	 */
	public int getMeasurementMode(){
		return 0;
	}
	
	public void setMeasurementMode(int mode){
		
	}
	
	/**
	 * Constructor with initializes LocationProvider using the default method of location provider.
	 */
	LocationProvider(){
		// Uses the first configured method. If METHOD gave none the array is null and this throws
		// NullPointerException.
		this(LocationProperties.getInstance().getAvailableMethods()[0]);
	}
	
	/**
	 * Constructor with initialize a LocationProvider using the specified method of location provider.
	 * @param method the method will used for the location provider.
	 */
	LocationProvider(int method){
		// The method is only logged, not stored.
		Logging.getInstance().putMethod(this, "LocationProvider", String.valueOf(method));
	}
	
	/**
	 * Interrupt a pending getLocation() method
	 * @throws LocationException
	 */
	public void interrupt() throws LocationException{
		
	}
	
	/**
	 * Returns the current {@link Location} from this location provider without respect to the time limit.
	 * @return Current Location object which contains GPS position data.
	 * @throws LocationException if the location of the principal system cannot be
	 * determined.
	 * @throws RegulationException if this method is operated at the time when it limited by user setting or
	 * current location provider status.
	 * @throws ExternalStatusException if operated at the time when the device status is out of a constant in manifest.
	 */
	public Location getLocation() throws LocationException, RegulationException, ExternalStatusException{
		return null;
	}
	
	/**
	 * Returns the current location provider status.
	 * @throws LocationException if the location provider has a error status or other reason.
	 * @return the current location provider status.
	 */
	public int getStatus() throws LocationException{
		return 0;
	}
	
	public void setProviderLocationStartedListener(ProviderLocationListener listener){
		
	}
}
