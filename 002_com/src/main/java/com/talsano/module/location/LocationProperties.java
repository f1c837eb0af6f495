/*
 * Keeps process-wide location settings in a lazily created singleton. It starts with a default
 * Location, then parses a fixed properties file that may override methods, modes, GPS
 * availability, minimal interval and the coordinates. LocationProvider reads the methods, modes
 * and GPS flag from it. The exception fields are only stored here through setLocationException.
 */
package com.talsano.module.location;

import com.talsano.lang.Degree;
import com.talsano.win.SDKProperties;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class LocationProperties {
	
	private static LocationProperties locationPropertiesInstance;
	
	/**
	 * Creates the instance on the first call; construction loads the file, so parse errors surface
	 * from this call.
	 */
	public static LocationProperties getInstance() {
		if (locationPropertiesInstance == null) {
			locationPropertiesInstance = new LocationProperties();
		}
		
		return locationPropertiesInstance;
	}
	
	private LocationProperties() {
		// The default location is set before loading, so it remains when the file is missing,
		// unreadable or lacks a full coordinate pair.
		Degree la = new Degree(35, 40, 2485);
		Degree lo = new Degree(139, 44, 2542);
		location = new Location(la, lo);
		loadFile();
	}
	
	/**
	 * Only stores the flag, status and message; nothing in this class acts on them.
	 */
	public void setLocationException(boolean locationException, int locationExceptionStatus, String locationExceptionMessage) {
		this.locationException = locationException;
		this.locationExceptionStatus = locationExceptionStatus;
		this.locationExceptionMessage = locationExceptionMessage;
	}
	
	/**
	 * Returns the stored array itself, or null when no file supplied a recognized METHOD token.
	 */
	public int[] getAvailableMethods() {
		return this.method;
	}
	
	public int[] getAvailableMode() {
		return this.mode;
	}
	
	public int getMinimalInterval() {
		return minimalInterval;
	}
	
	public Location getLocation() {
		return this.location;
	}
	
	public void setLocation(Location location) {
		this.location = location;
	}
	
	public boolean getLocationException() {
		return this.locationException;
	}
	
	public int getLocationExceptionStatus() {
		return this.locationExceptionStatus;
	}
	
	public String getLocationExceptionMessage() {
		return this.locationExceptionMessage;
	}
	
	public boolean getGPS() {
		return this.gps;
	}
	
	/**
	 * Checks a degree, minute and centisecond triple: degrees -512 to 511, minutes 0 to 59,
	 * centiseconds 0 to 5999, and at -512 only the exact value. For example, (511, 59, 5999)
	 * passes and (-512, 1, 0) fails.
	 */
	public static boolean availableDegree(int degree, int minute, int centiSecond) {
		if (degree < -512 || degree >= 512) {
			return false;
		}
		if (minute < 0 || minute >= 60) {
			return false;
		}
		if (centiSecond < 0 || centiSecond >= 6000) {
			return false;
		}
		
		if (degree == -512 && (minute != 0 || centiSecond != 0)) {
			return false;
		}
		
		return true;
	}
	
	private void loadFile() {
		FileInputStream fileReader = null;
		try {
			fileReader = new FileInputStream(filename);
		} catch (FileNotFoundException e1) {
			// A missing file keeps every default, including gps true.
			return;
		}
		SDKProperties properties = new SDKProperties();
		try {
			properties.load(fileReader);
		} catch (IOException e) {
			return;
		} finally {
			try {
				fileReader.close();
			} catch (IOException e) {
			}
		}
		
		String methodsStr, modeStr, minimalIntervalStr, latitudeStr, longitudeStr;
		
		methodsStr = properties.getProperty("METHOD");
		// Tokens are split on commas without trimming, so "AUTO, STANDARD" yields only
		// METHOD_AUTO. Unknown tokens are skipped, and a list of only unknown tokens leaves method
		// unchanged.
		if (methodsStr != null) {
			List<Integer> methodsList = new ArrayList<Integer>();
			StringTokenizer st = new StringTokenizer(methodsStr, ",");
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				if (token.equals("AUTO")) {
					methodsList.add(LocationProvider.METHOD_AUTO);
				} else if (token.equals("STANDARD")) {
					methodsList.add(LocationProvider.METHOD_STANDARD);
				} else if (token.equals("STANDALONE")) {
					methodsList.add(LocationProvider.METHOD_STANDALONE);
				}
			}
			
			if (methodsList.size() > 0) {
				this.method = new int[methodsList.size()];
				for (int i = 0; i < methodsList.size(); i++) {
					this.method[i] = methodsList.get(i);
				}
			}
		}
		
		modeStr = properties.getProperty("MODE");
		if (modeStr != null) {
			List<Integer> modesList = new ArrayList<Integer>();
			StringTokenizer st = new StringTokenizer(modeStr, ",");
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				if (token.equals("STANDARD")) {
					modesList.add(LocationProvider.MODE_STANDARD);
				} else if (token.equals("QUALITY")) {
					modesList.add(LocationProvider.MODE_QUALITY_PRIORITY);
				} 
			}
			
			if (modesList.size() > 0) {
				this.mode = new int[modesList.size()];
				for (int i = 0; i < modesList.size(); i++) {
					this.mode[i] = modesList.get(i);
				}
			}
		}
		
		// Once the file loads, a missing or non-true GPS key gives false, since
		// Boolean.valueOf(null) is false.
		this.gps = Boolean.valueOf(properties.getProperty("GPS"));
		
		minimalIntervalStr = properties.getProperty("MINIMALINTERVAL");
		if (minimalIntervalStr != null) {
			// A non-numeric value throws NumberFormatException out of the constructor.
			minimalInterval = Integer.valueOf(minimalIntervalStr);
		}
		
		Degree degreeLatitude = null, degreeLongitude = null;
		
		latitudeStr = properties.getProperty("LATITUDE");
		// Needs three comma tokens (degree, minute, centisecond), such as "10,30,0". With fewer,
		// the latitude stays null; extra tokens are ignored.
		if (latitudeStr != null) {
			StringTokenizer	st = new StringTokenizer(latitudeStr, ",");
			int	degree=0;
			int	minute=0;
			int	centiSecond=0;
			if (st.hasMoreTokens()) {
				degree = Integer.valueOf(st.nextToken());
				if (st.hasMoreTokens()) {
					minute = Integer.valueOf(st.nextToken());
					if (st.hasMoreTokens()) {
						centiSecond = Integer.valueOf(st.nextToken());
						degreeLatitude = new Degree(degree, minute, centiSecond);
					}
				}
			}
		}
		
		longitudeStr = properties.getProperty("LONGITUDE");
		if (longitudeStr != null) {
			StringTokenizer	st = new StringTokenizer(longitudeStr, ",");
			int	degree=0;
			int	minute=0;
			int	centiSecond=0;
			if (st.hasMoreTokens()) {
				degree = Integer.valueOf(st.nextToken());
				if (st.hasMoreTokens()) {
					minute = Integer.valueOf(st.nextToken());
					if (st.hasMoreTokens()) {
						centiSecond = Integer.valueOf(st.nextToken());
						degreeLongitude = new Degree(degree, minute, centiSecond);
					}
				}
			}
		}
		
		// Only a complete pair replaces the default, and Location's constructor rejects
		// out-of-range values with IllegalArgumentException.
		if (degreeLatitude != null && degreeLongitude != null) {
			this.location = new Location(degreeLatitude, degreeLongitude);
		}
	}
	
	private int [] method;
	private int [] mode;
	private boolean gps= true;
	/**
	 * Stays 0 unless MINIMALINTERVAL is given.
	 */
	private int minimalInterval;
	private Location location;
	private boolean locationException = false;
	private int locationExceptionStatus;
	private String locationExceptionMessage;
	
	private static String filename = "/nano/properties/location.pro";
}
