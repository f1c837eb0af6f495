package com.talsano.module.connection;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for provide A/D Converter values to application
 *
 */
public class ADConverterFunctions {
	private static List<ADChannel> chList;				// A/D channel list
	private static int [] chValue;						// A/D value list

	/**
	 * Initialize A/D Converter
	 * @param list
	 */
	public static void initADConverter(List<ADChannel> list) {

		// The list is kept by reference, not copied; chValue is sized from it, so chValue[i]
		// always belongs to chList element i.
		chList = list;
		// Every channel reads 0 until setAD stores a value for its index.
		chValue = new int [chList.size()];
	}

	/**
	 * Get A/D Channel list
	 * @return channel list
	 */
    public static List<ADChannel> getChannelList() {

    	// Callers get new ADChannel objects, so they cannot alter the entries held in chList.
    	List<ADChannel> tempChannelList = new ArrayList<ADChannel>();
    	for (int i = 0; i < chList.size(); i++) {
    		ADChannel ch = chList.get(i);
    		tempChannelList.add(new ADChannel(ch.getChannelName(), ch.getResolution()));
    	}

		return tempChannelList;
    }

    /**
     * Get A/D Converter value
     * @param ch
     * @return A/D value
     * @throws ConnectionException
     */
	public static int getAD(ADChannel ch)
		throws ConnectionException {

		// When a connection failure is set in ConnectionProperties, every read fails before any
		// lookup.
		if (ConnectionProperties.getInstance().getConnectionException()) {
			throw new ConnectionException(ConnectionProperties.getInstance().getConnectionExceptionMessage());
		}

		int retVal = 0;

		for (int i = 0; i < chList.size(); i++) {
			// Matching is by name, so a copy from getChannelList finds its original; with
			// duplicate names the first entry wins, and an unknown name reads 0.
			if (ch.getChannelName().equals(chList.get(i).getChannelName())) {
				retVal = chValue[i];
				break;
			}
		}

		return retVal;
	}

	/**
	 * Set A/D Converter value
	 * @param channel
	 * @param value
	 */
	public static void setAD(int channel, int value) {

		// channel is a list index, not a name; out-of-range indexes are ignored without error.
		if ((channel < 0) || (channel >= chList.size())) {
			return;
		}

		chValue[channel] = value;
	}
}
