/*
 * Splits a server string at its first colon into an address and a port, uses the given default
 * port when there is no colon, and throws IllegalArgumentException for a null string, a
 * non-numeric port or a port outside 0 to 65535.
 */
package com.talsano.module.net;

public class ParseAddress{
	private String serverAddr = null;
	private int portNo = 0;

	ParseAddress(String serverName, int defaultPortNo) {
		String address, port = null;
		int pos, portNumber;

		if (serverName == null) 
			throw new IllegalArgumentException();

		// For example "host:2525" gives "host" and 2525, "host" with default 25 gives 25, and
		// "host:" leaves an empty port that fails parsing.
		pos = serverName.indexOf(':');
		if (pos != -1) {
			address = serverName.substring(0, pos);
			port = serverName.substring(pos + 1);
		} else {
			address = serverName;
			port = String.valueOf(defaultPortNo);
		}

		if (NetProperties.isIPAddress(address))
			serverAddr = address;
		else 
			serverAddr = address;

		if (serverAddr == null) 
			throw new IllegalArgumentException();

		try {
			portNumber =Integer.valueOf(port);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException();
		}
		if (portNumber < 0 || portNumber > 65535) 
			throw new IllegalArgumentException();
		this.portNo = portNumber;
	}

	public String getServerAddr() {
		return serverAddr;
	}

	public int getPortNo() {
		return portNo;
	}
}
