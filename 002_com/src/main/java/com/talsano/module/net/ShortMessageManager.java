/*
 * Lazily created singleton that owns the short message box, the area mail box and the status
 * report box. Its constructor wires all three to one inner listener, which turns box events into
 * calls on a single application ShortMessageListener. Message format and SMS center settings go
 * through simulated fault checks stored in ModuleProperties and NetProperties before they take
 * effect. Incoming messages are loaded from a file and routed to a box according to their first
 * attribute.
 */
package com.talsano.module.net;

import com.talsano.module.DeviceException;
import com.talsano.module.ModuleProperties;
import com.talsano.validator.InternationalAccessCodeValidator;
import com.talsano.validator.SMSCenterNumberValidator;
import com.talsano.win.Logging;

public class ShortMessageManager {
	MyShortMessageBoxListener shortMessageBoxListener = null;

	/**
	 * The singleton and the three box fields are static, so each getInstance caller shares the
	 * same boxes once the constructor has run.
	 */
	private static ShortMessageManager shortMessageManagerInstance = null;
	private static ShortMessageBox shortMessageBoxInstance = null;
	private static AreaMailBox areaMailBoxInstance = null;
	private static SMSStatusReportBox smsStatusReportBoxInstance = null;
	/**
	 * Also static, and it may be null; every callback checks it before use, so events that arrive
	 * with no listener set are dropped.
	 */
	private static ShortMessageListener shortMessageListener = null;

	public static final String FORMAT_TEXT = "TEXT";
	public static final String FORMAT_PDU = "PDU";

	/**
	 * Area mail gets its listener through the static AreaMailFunctions setter rather than through
	 * areaMailBoxInstance, yet the inner listener still tells area mail apart by comparing against
	 * areaMailBoxInstance.
	 */
	private ShortMessageManager() {
		shortMessageBoxListener = new MyShortMessageBoxListener();
		shortMessageBoxInstance = new ShortMessageBox();
		shortMessageBoxInstance.setShortMessageBoxListener(shortMessageBoxListener);
		areaMailBoxInstance = new AreaMailBox();
		AreaMailFunctions.setShortMessageBoxListener(shortMessageBoxListener);
		smsStatusReportBoxInstance = new SMSStatusReportBox();
		smsStatusReportBoxInstance.setShortMessageBoxListener(shortMessageBoxListener);
	}

	/**
	 * Synchronized so that concurrent first calls cannot build two managers, which would replace
	 * the static boxes and their listener wiring.
	 */
	public static synchronized ShortMessageManager getInstance() {
		if (shortMessageManagerInstance == null) {
			shortMessageManagerInstance = new ShortMessageManager();
		}
		Logging.getInstance().putMethod(shortMessageManagerInstance, "getInstance");
		return shortMessageManagerInstance;
	}

	public ShortMessageBox getShortMessageBox() {
		Logging.getInstance().putMethod(this, "getShortMessageBox");
		return shortMessageBoxInstance;
	}

	public AreaMailBox getAreaMailBox() {
		Logging.getInstance().putMethod(this, "getAreaMailBox");
		return areaMailBoxInstance;
	}

	public SMSStatusReportBox getSMSStatusReportBox() {
		Logging.getInstance().putMethod(this, "getSMSStatusReportBox");
		return smsStatusReportBoxInstance;
	}

	public void setShortMessageListener(ShortMessageListener shortMessageListener) {
		Logging.getInstance().putMethod(this, "setShortMessageListener", shortMessageListener == null ? null : shortMessageListener.toString());
		ShortMessageManager.shortMessageListener = shortMessageListener;
	}

	static ShortMessageListener getShortMessageListener(){
		return ShortMessageManager.shortMessageListener;
	}

	/**
	 * Check order decides which error wins: the device fault flag first, then the short message
	 * fault flag, then argument validation. A null format reaches format.equals and throws
	 * NullPointerException.
	 */
	public void setMessageFormat(String format) throws DeviceException, ShortMessageException {
		Logging.getInstance().putMethod(this, "setMessageFormat", format);
		// These flags come from stored properties rather than from hardware, so callers can force
		// either exception by setting the properties.
		if (ModuleProperties.getInstance().getDeviceException()) {
			throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());
		}
		if (NetProperties.getInstance().getShortMessageException()) {
			throw new ShortMessageException(NetProperties.getInstance().getShortMessageExceptionStatus(), NetProperties.getInstance().getShortMessageExceptionMessage());
		}
		// Only the exact strings "PDU" and "TEXT" pass; a case difference such as "text" throws
		// IllegalArgumentException.
		if (!(format.equals(FORMAT_PDU) || format.equals(FORMAT_TEXT))) {
			throw new IllegalArgumentException();
		}
		NetProperties.getInstance().setSMSFormat(format);
	}

	public String getMessageFormat() throws DeviceException, ShortMessageException {
		Logging.getInstance().putMethod(this, "getMessageFormat");
		if (ModuleProperties.getInstance().getDeviceException()) {
			throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());
		}
		if (NetProperties.getInstance().getShortMessageException()) {
			throw new ShortMessageException(NetProperties.getInstance().getShortMessageExceptionStatus(), NetProperties.getInstance().getShortMessageExceptionMessage());
		}
		return NetProperties.getInstance().getSMSFormat();
	}

	/**
	 * Runs the same two fault checks as setMessageFormat, then null checks, then validation.
	 * Values are stored only when every check passes.
	 */
	public void setSMSCenterNumber(String sca, String tosca) throws DeviceException, ShortMessageException {
		Logging.getInstance().putMethod(this, "setSMSCenterNumber", sca, tosca);
		if (ModuleProperties.getInstance().getDeviceException()) {
			throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());
		}
		if (NetProperties.getInstance().getShortMessageException()) {
			throw new ShortMessageException(NetProperties.getInstance().getShortMessageExceptionStatus(), NetProperties.getInstance().getShortMessageExceptionMessage());
		}
		if (sca == null || tosca == null) {
			throw new NullPointerException();
		}
		else if (!(new SMSCenterNumberValidator()).validate(sca)) {
			throw new IllegalArgumentException("sca is invalid.");
		}
		else if (!(new InternationalAccessCodeValidator(true, sca)).validate(tosca)) {
			throw new IllegalArgumentException("tosca is invalid.");
		}
		ShortMessageFunctions.setSMSCenterNumber(sca, tosca);
	}

	/**
	 * Reads the message from the file at path and dispatches on attribute 0: "SMS" goes to the
	 * short message box, "CBS_ETWS" to AreaMailFunctions and "SMS_STATUS_REPORT" to the status
	 * report box.
	 */
	boolean receiveSMS(String path) throws DeviceException {
		ShortMessage message = new ShortMessage();
		message.loadFromFile(path);
		String attribute = message.getAttribute(0);
		if (attribute.equals("SMS")) {
			getShortMessageBox().receive(message);
		} else if (attribute.equals("CBS_ETWS")) {
			AreaMailFunctions.receive(message);
		} else if (attribute.equals("SMS_STATUS_REPORT")) {
			getSMSStatusReportBox().receive(message);
		}
		// Returns true even when the attribute matches none of the three values and the message is
		// dropped.
		return true;
	}

	/**
	 * Inner class bound to this manager. It matches the event box by reference identity against
	 * the static box fields to decide which listener method to call.
	 */
	class MyShortMessageBoxListener implements ShortMessageBoxListener {
		public void onReceived(MessageBox box, int index, ShortMessage message, boolean isNotice) {
			if (shortMessageListener != null) {
				if (box == shortMessageBoxInstance) {
					shortMessageListener.onSMSReceived(box, index, isNotice);
				}
				else if (box == areaMailBoxInstance) {
					shortMessageListener.onAreaMailReceived(message, isNotice);
				}
				else if ( box == smsStatusReportBoxInstance ){
					shortMessageListener.onSMSReceived(box,index,isNotice);
				}
			}
		}

		/**
		 * Send events produce no listener call.
		 */
		public void onSend(MessageBox box, int index) {
		}

		/**
		 * Forwarded for whichever box reports full, not only for the short message box.
		 */
		public void onFull(MessageBox box) {
			if (shortMessageListener != null) {
				shortMessageListener.onSMSBoxFull(box);
			}
		}
	}
}
