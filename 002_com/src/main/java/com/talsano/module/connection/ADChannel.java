package com.talsano.module.connection;

import com.talsano.win.Logging;

/**
 * Class for provide A/D Converter values
 *
 */
public final class ADChannel {
	/**
	 * Channel names are the key ADConverterFunctions uses to match a channel to its stored value,
	 * so names should be unique.
	 */
	private String name;				// Channel name
	private int resolution;				// Resolution

	/**
	 * Constructor
	 * @param name
	 * @param resolution
	 */
	ADChannel(String name, int resolution) {
		// Stored as given; copies made by ADConverterFunctions.getChannelList reuse this
		// constructor.
		this.name = name;
		this.resolution = resolution;
	}

	/**
	 * Get channel name
	 * @return channel name
	 */
	public String getChannelName() {
		Logging.getInstance().putMethod(this, "getChannelName");
		return name;
	}

	/**
	 * Get Resolution
	 * @return resolution
	 */
	public int getResolution() {
		Logging.getInstance().putMethod(this, "getResolution");
		return resolution;
	}
}
