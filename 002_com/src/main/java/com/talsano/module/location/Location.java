package com.talsano.module.location;

import com.talsano.lang.Degree;
import com.talsano.win.Logging;

import java.util.Date;

/**
 * Location represents a location at the principal system's point of view. This
 * class use for {@link LocationProvider#getLocation()}.
 * 
 */
public class Location {
	/**
	 * Value for accuracy to indicate that the accuracy of the provided
	 * {@link Location} is 50 meters or less.
	 */
	public static final int ACCURACY_FINE = 49;

	/**
	 * Value for accuracy to indicate that the accuracy of the provided
	 * {@link Location} is 300 meters or less.
	 */
	public static final int ACCURACY_NORMAL = 299;

	/**
	 * Value for accuracy to indicate that the accuracy of the provided
	 * {@link Location} is more than 300 meters.
	 */
	public static final int ACCURACY_COARSE = Integer.MAX_VALUE;

	/**
	 * Value for accuracy to indicate that the accuracy of the provided
	 * {@link Location} is unknown.
	 */
	public static final int ACCURACY_UNKNOWN = -1;

	/**
	 * Value for altitude represented that altitude of location is unknown.
	 */
	public static final int ALTITUDE_UNKNOWN = Integer.MIN_VALUE;

	/**
	 * Constructor with filed new data.
	 * 
	 * @param latitude
	 *            is latitude of this location, cannot be null or
	 *            {@link Degree}({@link Integer#MIN_VALUE},
	 *            {@link Integer#MIN_VALUE}, {@link Integer#MIN_VALUE}).
	 * @param longitude
	 *            is longitude of this location, cannot be null or
	 *            {@link Degree}({@link Integer#MIN_VALUE},
	 *            {@link Integer#MIN_VALUE}, {@link Integer#MIN_VALUE}).
	 */
	public Location(Degree latitude, Degree longitude) {
		// Timestamp is the construction time. Altitude and accuracy are marked unknown.
		this(latitude, longitude, ALTITUDE_UNKNOWN, new Date().getTime(),
				ACCURACY_UNKNOWN);
	}
	
	/**
	 * Long version of the constructor with filed new data.
	 * 
	 * @param latitude
	 *            is latitude of this location, cannot be null or
	 *            {@link Degree}({@link Integer#MIN_VALUE},
	 *            {@link Integer#MIN_VALUE}, {@link Integer#MIN_VALUE}).
	 * @param longitude
	 *            is longitude of this location, cannot be null or
	 *            {@link Degree}({@link Integer#MIN_VALUE},
	 *            {@link Integer#MIN_VALUE}, {@link Integer#MIN_VALUE}).
	 * @param altitude
	 *            altitude of this location.
	 * @param timestamp
	 *            represent time of getting the location.
	 * @param accuracy
	 *            is accuracy of this location, a negative value means that the
	 *            accurate is unknown.
	 * @throws IllegalArgumentException
	 *             if value of accuracy less than -1, or latitude or longitude
	 *             is out of range.
	 */
	public Location(Degree latitude, Degree longitude, int altitude,
			long timestamp, int accuracy) {
		// The logging calls toString on both coordinates, so a null latitude or longitude throws
		// NullPointerException before any range check.
		Logging.getInstance().putMethod(this, "Location",
				latitude.toString(),
				longitude.toString(),
				String.valueOf(altitude),
				String.valueOf(timestamp),
				String.valueOf(accuracy));
		
		// -1 (ACCURACY_UNKNOWN) is the only negative value accepted. For example, -2 is rejected.
		if (accuracy <= -2) {
			throw new IllegalArgumentException();
		}
		
		if (latitude.getDegreePart() < -90 || latitude.getDegreePart() > 90) {
			throw new IllegalArgumentException();
		}
		
		// At the poles only whole degrees are allowed: 90, 0, 0 passes, while 90, 1, 0 is
		// rejected.
		if ((latitude.getDegreePart() == -90 || latitude.getDegreePart() == 90) &&
				(latitude.getMinutePart() != 0 || latitude.getCentisecondPart() != 0)) {
			throw new IllegalArgumentException();
		}
		
		// Longitude is half-open: -180 is accepted only with zero minutes and centiseconds, and
		// 180 is always rejected.
		if (longitude.getDegreePart() < -180 || longitude.getDegreePart() >= 180) {
			throw new IllegalArgumentException();
		}
		
		if (longitude.getDegreePart() == -180 &&
				(longitude.getMinutePart() != 0 || longitude.getCentisecondPart() != 0)) {
			throw new IllegalArgumentException();
		}
		
		// Stores new Degree instances built from the parts, so the caller's objects are not kept.
		this.latitude = new Degree(latitude.getDegreePart(), latitude.getMinutePart(),
						latitude.getCentisecondPart());
		this.longitude = new Degree(longitude.getDegreePart(), longitude.getMinutePart(),
						longitude.getCentisecondPart());
		this.altitude = altitude;
		this.timestamp = timestamp;
		this.accuracy = accuracy;
	}

	public int getAccuracy() {
		Logging.getInstance().putMethod(this, "getAccuracy");
		
		return this.accuracy;
	}

	public int getAltitude() {
		Logging.getInstance().putMethod(this, "getAltitude");
		
		return this.altitude;
	}

	public Degree getLatitude() {
		Logging.getInstance().putMethod(this, "getLatitude");
		
		return this.latitude;
	}

	public Degree getLongitude() {
		Logging.getInstance().putMethod(this, "getLongitude");
		
		return this.longitude;
	}

	public long getTimestamp() {
		Logging.getInstance().putMethod(this, "getTimestamp");
		
		return this.timestamp;
	}
	
	private Degree latitude;
	private Degree longitude;
	private int altitude;
	private long timestamp;
	private int accuracy;
}
