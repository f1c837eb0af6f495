/*
 * Base type for a connection to one destination, holding its status, destination and listener. The
 * status is one of four int constants, which subclasses change as they implement send and receive.
 */
package com.talsano.module.net;

import com.talsano.module.CommunicationFailureException;
import com.talsano.module.DeviceException;
import com.talsano.module.ExternalStatusException;
import com.talsano.module.IllegalSettingException;
import com.talsano.module.RegulationException;
import com.talsano.win.Logging;

public abstract class Session {
	protected int connectionStatus;
	protected String destination;
	/**
	 * Set only through setListener; while null, subclasses fire no callbacks.
	 */
	protected SessionListener sessionListener;

	/**
	 * connectionStatus holds exactly these values; PacketSession starts at DISCONNECT and moves
	 * among them.
	 */
	public static final int CONNECTION_STATUS_DISCONNECT = 0;
	public static final int CONNECTION_STATUS_OUTGOING_CALL = 1;
	public static final int CONNECTION_STATUS_INCOMING_CALL = 2;
	public static final int CONNECTION_STATUS_CONNECT = 3;

	Session() {
	}

	public abstract void send() throws SessionException, CommunicationFailureException,
			RegulationException, IllegalSettingException, ExternalStatusException, DeviceException;

	public abstract void receive() throws SessionException, CommunicationFailureException,
			IllegalSettingException;

	/**
	 * Only logs here; PacketSession overrides it to change the status.
	 */
	public void disconnect() throws SessionException, CommunicationFailureException {
		Logging.getInstance().putMethod(this, "disconnect");
	}

	public int getConnectedStatus() {
		Logging.getInstance().putMethod(this, "getConnectedStatus");
		return connectionStatus;
	}

	public String getDestination() {
		Logging.getInstance().putMethod(this, "getDestination");
		return destination;
	}

	/**
	 * Package-private, so only classes in this package, such as PacketControllerImpl, can attach a
	 * listener.
	 */
	void setListener(SessionListener sessionListener) {
		this.sessionListener = sessionListener;
	}
}
