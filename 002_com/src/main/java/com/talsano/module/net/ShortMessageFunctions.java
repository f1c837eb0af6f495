/*
 * Holds the SMS center number and its companion code as static fields shared by the whole process,
 * and hands file-based message reception to the ShortMessageManager singleton.
 */
package com.talsano.module.net;

import com.talsano.module.DeviceException;

public class ShortMessageFunctions {

	/**
	 * Keeps the low eight bits, and each prefix flag lies above them, so 0x1005 &
	 * MASK_MESSAGE_NUMBER gives 5 while 0x1005 & PREFIX_SHORTMESSAGE is nonzero.
	 */
	public static final int MASK_MESSAGE_NUMBER = 0x000000ff;

	public static final int PREFIX_SHORTMESSAGE = 0x00001000;
	public static final int PREFIX_AREAMAIL = 0x00002000;
	public static final int PREFIX_STATUSREPORT = 0x00004000;
	public static final int PREFIX_UIM = 0x000000100;

	private static String scaNumber = null;
	private static String toscaNumber = null;

	/**
	 * Stores both values exactly as given; ShortMessageManager.setSMSCenterNumber runs its null
	 * and validator checks before it calls here.
	 */
	public static void setSMSCenterNumber(String scaNumber, String toscaNumber) throws DeviceException, ShortMessageException {
		ShortMessageFunctions.scaNumber = scaNumber;
		ShortMessageFunctions.toscaNumber = toscaNumber;
	}

	public static String getSMSCenterNumber() {
		return ShortMessageFunctions.scaNumber;
	}

	public static String getSMSInternationalAccessCode() {
		return ShortMessageFunctions.toscaNumber;
	}

	public static boolean receiveSMS(String path) throws DeviceException {
		return ShortMessageManager.getInstance().receiveSMS(path);
	}
}
