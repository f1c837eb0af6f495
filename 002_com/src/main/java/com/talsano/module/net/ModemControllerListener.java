package com.talsano.module.net;

/**
 * Interface of modem controller listener.
 */
public interface ModemControllerListener {

	/**
	 * An event occurs when a signal from an external host is received.
	 * 
	 * @param modemController
	 *            The ModemController instance on which this event occurs.
	 * @param servlet
	 *            The session generated when the connection is received.
	 */
	public void onReceived(ModemController modemController,
			Session servlet);

	/**
	 * An event occurs when the status of the connection is changed.
	 * 
	 * @param modemController
	 *            The ModemController object on which the event occurred.
	 * @param servlet
	 *            The session for which the status is changed.
	 */
	public void onChangedStatus(ModemController modemController,
			Session servlet);

}
