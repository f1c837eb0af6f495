package com.talsano.module.connection;

import com.talsano.win.Logging;

import java.util.List;

/**
 * Class for provide A/D Converter value
 *
 */
public class ADConverter implements Connectable {
	/**
	 * Constructor
	 * @param channelList
	 */
	ADConverter(List<ADChannel> channelList) {
		// Channel list and values live in static fields of ADConverterFunctions, so constructing
		// another converter replaces them for every instance.
		ADConverterFunctions.initADConverter(channelList);
	}

	/**
	 * Get All Channel information
	 * @return Channel information list
	 */
	public List<ADChannel> getADChannelList() {
		Logging.getInstance().putMethod(this, "getADChannelList");
		return ADConverterFunctions.getChannelList();
	}

	/**
	 * Get A/D Converting Value
	 * @param ch
	 * @return AD Value
	 * @throws ConnectionException
	 */
	public int getAD(ADChannel ch) throws ConnectionException {
		// ch must not be null, since toString is called on it for the log before the lookup.
		Logging.getInstance().putMethod(this, "ADChannel", ch.toString());
		return ADConverterFunctions.getAD(ch);
	}

}
