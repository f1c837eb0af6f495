package com.talsano.module.net;

/**
 * Interface for a terminal operation.
 */
public interface ModemControllerTerminalListener {

	/**
	 * Event received when the "Send" event is handled.
	 * 
	 * @param modemController
	 *            The ModemController instance on which this event occurs.
	 * @param servlet
	 *            A session that occurred on the send operation.
	 */
	public void onSend(ModemController modemController,
			Session servlet);

	/**
	 * Event received when the "Receive" event is handled.
	 * 
	 * @param modemController
	 *            The ModemController instance on which this event occurs.
	 * @param servlet
	 *            A session that occurred when a terminal received a receive
	 *            request.
	 */
	public void onReceive(ModemController modemController,
			Session servlet);

	/**
	 * Event received when the "Reject" event is handled.
	 * 
	 * @param modemController
	 *            The ModemController instance on which this event occurs.
	 * @param servlet
	 *            A session that occurred when the reject operation is performed
	 *            on the terminal.
	 */
	public void onReject(ModemController modemController,
			Session servlet);

	/**
	 * Event received when the "Hold" event is handled.
	 * 
	 * @param modemController
	 *            The ModemController instance on which this event occurs.
	 * @param servlet
	 *            A session that occurred when a hold request is received on the
	 *            terminal.
	 */
	public void onHold(ModemController modemController, Session servlet);

	/**
	 * Event received when the "Send answering" event is handled.
	 * 
	 * @param modemController
	 *            The ModemController instance on which this event occurs.
	 * @param servlet
	 *            A session that occurred when a send answering request is
	 *            received on a terminal.
	 */
	public void onSendAnswering(ModemController modemController,
			Session servlet);

	/**
	 * Event received when the "Disconnect" event is handled.
	 * 
	 * @param modemController
	 *            The ModemController instance on which this event occurs.
	 * @param servlet
	 *            A session that occurred when a disconnect request is received
	 *            on the terminal.
	 */
	public void onDisconnect(ModemController modemController,
			Session servlet);

	/**
	 * Event received when the "DTMF" event is handled.
	 * 
	 * @param modemController
	 *            The ModemController instance on which this event occurs.
	 * @param servlet
	 *            A session that occurred when a DTMF request is received on the
	 *            terminal.
	 * @param sign
	 *            DTMF request (0-9:A-D:*:#).
	 */
	public void onDTMF(ModemController modemController,
			Session servlet, String sign);
}
