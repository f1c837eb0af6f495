/*
 * Stores SMS status reports as files named 1 to 8 in a STATUS subdirectory of the configured SMS
 * directory, one message per file. Message numbers given to callers are the slot number with bit
 * 0x4000 set, and get and delete mask them back to the slot with 0xff. receive fills the first
 * free slot, otherwise overwrites the oldest READ message, otherwise reports the box full. Reading
 * a message marks it READ on disk, and each public call first throws a device or short-message
 * exception when the properties ask for one.
 */
package com.talsano.module.net;

import com.talsano.module.DeviceException;
import com.talsano.module.ModuleProperties;
import com.talsano.win.Logging;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SMSStatusReportBox extends MessageBox {
	/**
	 * Number of slots; slot files are named 1 through TOTALNUM.
	 */
	private static final int TOTALNUM = 8;
	private String statusMailBoxDir;

	private ShortMessageBoxListener messageBoxListener;

	public static final String DELETE_TYPE_READ = "READ";
	public static final String DELETE_TYPE_ALL = "ALL";

	SMSStatusReportBox() {
		super("SMS_STATUS_REPORT");
		// "STATUS/" is appended directly, so it forms a subdirectory only when the configured SMS
		// directory ends with a separator.
		statusMailBoxDir = NetProperties.getInstance().getSMSDir() + "STATUS/";

		File file = new File(NetProperties.getInstance().getSMSDir());
		// mkdir creates only the last path level, which is why the parent directory is created
		// before the STATUS directory.
		if (!file.exists())
			file.mkdir();

		File fileDir = new File(statusMailBoxDir);
		if (!fileDir.exists())
			fileDir.mkdir();
	}

	public ShortMessage get(int messageNumber) throws DeviceException, ShortMessageException {
		Logging.getInstance().putMethod(this, "ShortMessage", String.valueOf(messageNumber));

		// Numbers without bit 0x4000 are rejected before any exception flag is checked.
		if (isValidMessageNumber(messageNumber) == false)
			throw new IllegalArgumentException();

		//デバイス例外
		if (ModuleProperties.getInstance().getDeviceException())
			throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());

		//SMS例外
		if (NetProperties.getInstance().getShortMessageException())
			throw new ShortMessageException(NetProperties.getInstance().getShortMessageExceptionStatus(),
					NetProperties.getInstance().getShortMessageExceptionMessage());

		// Keeps only the low eight bits: 0x4003 gives slot 3, and so does 0x4103.
		int no = messageNumber & 0xff;

		String path = statusMailBoxDir + String.valueOf(no);
		File file = new File(path);

		if (!file.exists()) 
			throw new IllegalArgumentException();

		ShortMessage shm = new ShortMessage();

		if (!shm.loadFromFile(path))
			throw new IllegalArgumentException();

		// The returned message keeps the caller's number, not the masked slot.
		shm.setMessageNumber(messageNumber);

		// Attribute 1 holds the READ or UNREAD state that receive sets; the first read flips
		// UNREAD to READ and writes it back to the slot file.
		if (shm.getAttribute(1).equals("UNREAD")) {
			shm.setAttribute(1, "READ");
			shm.saveToFile(path);
		}

		return shm;
	}

	public List<ShortMessage> get(String type) throws DeviceException, ShortMessageException {
		Logging.getInstance().putMethod(this, "get", type);

		List<ShortMessage> list = new ArrayList<ShortMessage>();

		// Only "READ" and "UNREAD" are accepted; a null type throws NullPointerException from
		// equals.
		if (!type.equals("READ") && !type.equals("UNREAD"))
			throw new IllegalArgumentException();

		//デバイス例外
		if (ModuleProperties.getInstance().getDeviceException())
			throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());

		//SMS例外
		if (NetProperties.getInstance().getShortMessageException())
			throw new ShortMessageException(NetProperties.getInstance().getShortMessageExceptionStatus(),
					NetProperties.getInstance().getShortMessageExceptionMessage());

		String path;
		for (int i = 1; i <= TOTALNUM; i++) {
			ShortMessage shm = new ShortMessage();

			if (shm.loadFromFile(statusMailBoxDir + String.valueOf(i))) {
				if (shm.getAttribute(1).equals(type)) {
					// Adding 0x4000 makes the number acceptable to get(int) and delete(int); slot
					// 2 becomes 0x4002.
					shm.setMessageNumber(i | 0x4000);

					//UNREADの時のみ、
					if (type.equals("UNREAD")) {
						// Fetching UNREAD messages marks them READ both on disk and in the
						// returned copies, so an immediate second UNREAD fetch returns an empty
						// list.
						shm.setAttribute(1, "READ");
						path = statusMailBoxDir + String.valueOf(i);
						shm.saveToFile(path);
					}
					list.add(shm);
				}
			}
		}
		return list;
	}

	public void delete(int messageNumber) throws DeviceException, ShortMessageException {
		Logging.getInstance().putMethod(this, "delete", String.valueOf(messageNumber));

		if (this.isValidMessageNumber(messageNumber) == false)
			throw new IllegalArgumentException();

		//デバイスで発生させる例外
		if (ModuleProperties.getInstance().getDeviceException())
			throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());

		//SMSで発生させる例外
		if (NetProperties.getInstance().getShortMessageException())
			throw new ShortMessageException(NetProperties.getInstance().getShortMessageExceptionStatus(),
					NetProperties.getInstance().getShortMessageExceptionMessage());

		int no = messageNumber & 0xff;

		String path = statusMailBoxDir + String.valueOf(no);
		File file = new File(path);
		// A missing slot file throws IllegalArgumentException, and a file that cannot be deleted
		// throws DeviceException.
		if (!file.exists()) {
			throw new IllegalArgumentException();
		}
		if (!file.delete()) {
			throw new DeviceException();
		}
	}

	public void delete(String type) throws DeviceException, ShortMessageException {
		Logging.getInstance().putMethod(this, "delete", type);

		List<ShortMessage> list, unreadList;

		if (!type.equals(DELETE_TYPE_ALL) && !type.equals(DELETE_TYPE_READ))
			throw new IllegalArgumentException();

		// READ messages are collected before the UNREAD fetch turns unread ones into READ, so no
		// message appears in both lists.
		list = this.get("READ");
		if (type.equals(DELETE_TYPE_ALL)) {
			unreadList = this.get("UNREAD");
			for (int i = 0; i < unreadList.size(); i++) {
				list.add(unreadList.get(i));
			}
		}
		for (int i = 0; i < list.size(); i++) {
			// Each delete repeats the number and exception checks, so a flag raised part way
			// leaves the rest of the messages in place.
			delete(((ShortMessage) list.get(i)).getMessageNumber());
		}
	}

	public int getTotalMessageNumber() throws DeviceException, ShortMessageException {
		Logging.getInstance().putMethod(this, "getTotalMessageNumber");

		//デバイス例外
		if (ModuleProperties.getInstance().getDeviceException())
			throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());

		//SMS例外
		if (NetProperties.getInstance().getShortMessageException())
			throw new ShortMessageException(NetProperties.getInstance().getShortMessageExceptionStatus(),
					NetProperties.getInstance().getShortMessageExceptionMessage());

		// Returns the fixed capacity, not the number of stored messages.
		return TOTALNUM;
	}

	public int getSavedMessageNumber() throws DeviceException, ShortMessageException {
		Logging.getInstance().putMethod(this, "getSavedMessageNumber");

		int savedMessageNum = 0;

		//デバイス例外
		if (ModuleProperties.getInstance().getDeviceException())
			throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());

		//SMS例外
		if (NetProperties.getInstance().getShortMessageException())
			throw new ShortMessageException(NetProperties.getInstance().getShortMessageExceptionStatus(),
					NetProperties.getInstance().getShortMessageExceptionMessage());

		// Counts slots whose file exists, whatever its read state.
		for (int i = 1; i <= TOTALNUM; i++) {
			File file = new File(statusMailBoxDir + String.valueOf(i));
			if (file.exists())
				savedMessageNum++;
		}
		return savedMessageNum;
	}

	void setShortMessageBoxListener(ShortMessageBoxListener listener) {
		this.messageBoxListener = listener;
	}

	boolean receive(ShortMessage shm) throws DeviceException {
		Date date = new Date();
		// The UNREAD mark and receive time stored here are what the oldest-message search below
		// relies on.
		shm.setAttribute(1, "UNREAD");
		shm.setReceiveTime(date.getTime());

		// For example with slots 1 and 2 in use the message goes to slot 3 as 0x4003, and the
		// listener's last argument false says nothing was overwritten.
		for (int num = 1; num <= TOTALNUM; num++) {
			File file = new File(statusMailBoxDir + String.valueOf(num));
			if (!file.exists()) {
				shm.setMessageNumber(num | 0x4000);
				shm.saveToFile(statusMailBoxDir + String.valueOf(num));
				if (this.messageBoxListener != null)
					this.messageBoxListener.onReceived(this,
							num | 0x4000, shm, false);
				return true;
			}
		}

		int oldestMNumber;
		ShortMessage oldestMessage = null;

		oldestMNumber = 0;
		// Only READ messages may be replaced; with equal receive times the strict comparison keeps
		// the lower slot.
		for (int i = 1; i <= TOTALNUM; i++) {
			ShortMessage message = new ShortMessage();

			if (message.loadFromFile(statusMailBoxDir + String.valueOf(i))) {
				if (message.getAttribute(1).equals("READ")) {
					if (oldestMessage == null) {
						oldestMNumber = i;
						oldestMessage = message;
					} else {
						if (oldestMessage.getReceiveTime() > message.getReceiveTime()) {
							oldestMNumber = i;
							oldestMessage = message;
						}
					}
				}
			}
		}

		if (oldestMessage != null) {
			try {
				// 0x4000 is added so the number passes isValidMessageNumber; a
				// ShortMessageException is printed and the overwrite goes ahead, while a
				// DeviceException leaves receive.
				delete(oldestMNumber | 0x4000);
			} catch (ShortMessageException e) {
				e.printStackTrace();
			}
			shm.setMessageNumber(oldestMNumber | 0x4000);
			shm.saveToFile(statusMailBoxDir + String.valueOf(oldestMNumber));
			if (this.messageBoxListener != null) {
				// The last argument true tells the listener an older message was overwritten.
				this.messageBoxListener.onReceived(this,
						oldestMNumber | 0x4000, shm, true);
			}
			return true;
		}

		// Reached only when every slot holds an UNREAD message; the new message is not stored and
		// false is returned.
		if (this.messageBoxListener != null)
			this.messageBoxListener.onFull(this);

		return false;
	}

	/**
	 * Only bit 0x4000 is checked; the slot part is not range-checked here, so get and delete rely
	 * on the file-existence check instead.
	 */
	private boolean isValidMessageNumber(int messageNumber) {
		if ((messageNumber & 0x4000) == 0)
			return false;

		return true;
	}

}
