package com.talsano.module.net;

/**
 * This class is an interface for creating/managing some classes to control all
 * the network connections.
 */
public abstract class ModemController {

	/**
	 * Circuit-switched.
	 */
	public static final int TYPE_CS = 0;

	/**
	 * Packet-switched.
	 */
	public static final int TYPE_PS = 1;

	/**
	 * Other modem control.
	 */
	public static final int TYPE_OTHER = 2;

	/**
	 * CS Protocol: Voice call.
	 */
	public static final int CS_VOICE = 2;

	/**
	 * PS Protocol: Point-to-Point Protocol
	 */
	public static final int PS_PPP = 0;

	/**
	 * PS
	 * Protocol&Addressing: Internet Protocol version 4(IPv4) / Internet
	 * Protocol version 6(IPv6)
	 */
	public static final int PS_IP = 1;

	/**
	 * OTHERS Service: Cell Broadcasting Service
	 */
	public static final int OTHER_CBS = 0;

	/**
	 * OTHERS Service: Earthquake and Tsunami Warning System
	 */
	public static final int OTHER_ETWS = 1;

	/**
	 * OTHERS Service: Short Message Service
	 */
	public static final int OTHER_SMS = 2;

	/**
	 * OTHERS Service: Unstructured Supplementary Service Data
	 */
	public static final int OTHER_USSD = 3;

	/**
	 * OTHERS Service: Call Waiting
	 */
	public static final int OTHER_CALL_WAITING = 4;

	/**
	 * Initializes a new instance of the ModemController class.
	 */
	ModemController() {
	}

	/**
	 * Returns a service type supported by this ModemController class.
	 * 
	 * @param type
	 *            The connect type.
	 * @return The supported service ID.
	 */
	public static int[] getSupportedFunction(int type) {
		// A new array is built on every call, so callers may modify it freely.
		int[] functions = null;
		switch (type) {
		// Ids overlap across types, for example CS_VOICE and OTHER_SMS are both 2, so an id is
		// meaningful only together with its type.
		case TYPE_CS:
			functions = new int[1];
			functions[0] = CS_VOICE;
			break;
		case TYPE_PS:
			functions = new int[2];
			functions[0] = PS_PPP;
			functions[1] = PS_IP;
			break;
		case TYPE_OTHER:
			// Lists CBS, ETWS, SMS and USSD in that order. OTHER_CALL_WAITING is not included.
			functions = new int[4];
			functions[0] = OTHER_CBS;
			functions[1] = OTHER_ETWS;
			functions[2] = OTHER_SMS;
			functions[3] = OTHER_USSD;
			break;
		default:
			// Any type other than TYPE_CS, TYPE_PS or TYPE_OTHER throws, with no message.
			throw new IllegalArgumentException();
		}
		return functions;
	}

	/**
	 * Establishes a session to connect with an external host.
	 * 
	 * @param callId
	 *            the address of an external host.
	 * @return the created session.
	 * @throws SessionException
	 *             If an error occurs during an external connection.
	 */
	public abstract Session createSession(String callId)
			throws SessionException;

	/**
	 * Sets a ModemControllerListener object to receive the ModemController
	 * instance events.
	 * 
	 * @param listener
	 *            The ModemControllerListener object.
	 */
	public abstract void setModemControllerListener(
			ModemControllerListener listener);

	/**
	 * Returns the connected session of this modem controller.
	 * 
	 * @return a connected session.
	 */
	public abstract Session getConnectedSession();

}
