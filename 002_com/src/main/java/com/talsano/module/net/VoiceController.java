/*
 * Abstract modem controller for voice calls. It defines codes for optional voice functions and for
 * how an arriving call is handled. Only getAvailableFunction reads real state, from NetProperties.
 * The setters have empty bodies and keep nothing, so each getter returns a fixed value whatever
 * was set. The ModemController overrides return null or do nothing.
 */
package com.talsano.module.net;

import com.talsano.module.CommunicationFailureException;
import com.talsano.module.DeviceException;
import com.talsano.module.ExternalStatusException;
import com.talsano.module.RegulationException;
import com.talsano.win.Logging;

public abstract class VoiceController extends ModemController{


	/**
	 * Package-private, so only classes in this package can subclass it.
	 */
	VoiceController() {
		super();
	}

	/**
	 * Codes 0 to 5 identify optional voice functions; the values in the array that
	 * getAvailableFunction returns are meant to be read against these codes.
	 */
	public static final int AVAILABLE_FUNCTION_TYPE_SENDER_VOLUME_CONTROL = 0;

	public static final int AVAILABLE_FUNCTION_TYPE_RECEIVER_VOLUME_CONTROL = 1;

	public static final int AVAILABLE_FUNCTION_TYPE_ECHO_CANCELLER = 2;

	public static final int AVAILABLE_FUNCTION_TYPE_NOISE_CANCELLER = 3;

	public static final int AVAILABLE_FUNCTION_TYPE_CALL_WAIT = 4;

	public static final int AVAILABLE_FUNCTION_TYPE_DTMF = 5;

	/**
	 * Arriving-call actions are coded 0 to 3; getArrivalCallAction returns 1,
	 * ARRIVALCALL_ACTION_ANSWERING.
	 */
	public static final int ARRIVALCALL_ACTION_REDIRECT = 0;

	public static final int ARRIVALCALL_ACTION_ANSWERING = 1;

	public static final int ARRIVALCALL_ACTION_REJECT = 2;

	public static final int ARRIVALCALL_ACTION_CALL_WAIT = 3;

	/**
	 * Returns whatever array NetProperties holds for available functions.
	 */
	public int[] getAvailableFunction() {
		Logging.getInstance().putMethod(this, "getAvailableFunction");
		return NetProperties.getInstance().getAvailableFunction();
	}

	/**
	 * This setter and the ones below accept any value without range checks and store nothing.
	 */
	@SuppressWarnings("unused")
	public void setReceiverVolume(int receiverVolume) throws SessionException, DeviceException {
	}

	@SuppressWarnings("unused")
	public void setSenderVolumeMute(boolean senderVolumeMute) throws SessionException, DeviceException {
	}

	@SuppressWarnings("unused")
	public void setEchoCanceller(boolean echoCanceller) throws SessionException, DeviceException {
	}

	@SuppressWarnings("unused")
	public void setNoiseCanceller(boolean noiseCanceller) throws SessionException, DeviceException {
	}

	@SuppressWarnings("unused")
	public void setArrivalCallAction(int arrivalCallAction) throws SessionException, DeviceException {
	}

	@SuppressWarnings("unused")
	public void setDriveMode(boolean driveMode) throws DeviceException, SessionException {
	}

	@SuppressWarnings("unused")
	public void setCallWaiting(boolean callWait) throws SessionException, RegulationException, ExternalStatusException {
	}

	public void changeHoldStatus() throws SessionException, CommunicationFailureException {
	}

	/**
	 * Returns 0 whatever value was passed to setReceiverVolume.
	 */
	@SuppressWarnings("static-access")
	public int getReceiverVolume() throws SessionException, DeviceException {
	return 0;
	}

	@SuppressWarnings("static-access")
	public boolean isSenderVolumeMute() throws SessionException {
		return false;
	}

	@SuppressWarnings("static-access")
	public boolean isEchoCanceller() throws SessionException, DeviceException {
		return false;
	}

	@SuppressWarnings("static-access")
	public boolean isNoiseCanceller() throws SessionException, DeviceException {
		return false;
	}

	/**
	 * Reads the static constant through this, which is why static-access warnings are suppressed
	 * here and on the getters above.
	 */
	@SuppressWarnings("static-access")
	public int getArrivalCallAction() throws SessionException, DeviceException {
		return this.ARRIVALCALL_ACTION_ANSWERING;
	}

	@SuppressWarnings("static-access")
	public boolean isDriveMode() throws SessionException, DeviceException {
		return false;
	}

	/**
	 * Returns null for any destination, so callers must handle a null session.
	 */
	@Override
	public Session createSession(String destination) throws SessionException {
		return null;
	}

	@Override
	public void setModemControllerListener(ModemControllerListener listener) {
	}

	/**
	 * Returns null, so callers must treat null as having no connected session.
	 */
	@Override
	public Session getConnectedSession() {
		return null;
	}

}
