/*
 * Exposes the area mail store through the MessageBox interface, logging each call and passing it
 * to the static AreaMailFunctions helpers, which hold the storage directory and the slot files.
 * Construction registers this instance with those helpers and creates the directories, so it has
 * to happen before any other call.
 */
package com.talsano.module.net;

import com.talsano.module.DeviceException;
import com.talsano.win.Logging;

import java.util.List;

public class AreaMailBox extends MessageBox {

	/**
	 * Type names accepted by delete(String): READ removes read messages only, while ALL also
	 * removes unread ones.
	 */
	public static final String DELETE_TYPE_READ = "READ";
	public static final String DELETE_TYPE_ALL = "ALL";

	/**
	 * Package-private, so instances are created only from within this package.
	 */
	AreaMailBox() {
		super("AREA_MAIL");
		AreaMailFunctions.initAreaMail(this);
	}

	@Override
	public ShortMessage get(int messageNumber) throws DeviceException, ShortMessageException {
		Logging.getInstance().putMethod(this, "get", String.valueOf(messageNumber));
		return AreaMailFunctions.get(messageNumber);
	}

	@Override
	public List<ShortMessage> get(String type) throws DeviceException, ShortMessageException {
		Logging.getInstance().putMethod(this, "get");
		return AreaMailFunctions.get(type);
	}

	@Override
	public void delete(int messageNumber) throws DeviceException, ShortMessageException {
		Logging.getInstance().putMethod(this, "delete", String.valueOf(messageNumber));
		AreaMailFunctions.delete(messageNumber);
	}

	@Override
	public void delete(String type) throws DeviceException, ShortMessageException {
		Logging.getInstance().putMethod(this, "delete", type);
		AreaMailFunctions.delete(type);
	}

	public int getTotalMessageNumber() throws DeviceException, ShortMessageException {
		Logging.getInstance().putMethod(this, "getTotalMessageNumber");
		return AreaMailFunctions.getTotalMessageNumber();
	}

	public int getSavedMessageNumber() throws DeviceException, ShortMessageException {
		Logging.getInstance().putMethod(this, "getSavedMessageNumber");
		return AreaMailFunctions.getSavedMessageNumber();
	}
}
