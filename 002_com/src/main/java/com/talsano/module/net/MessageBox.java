package com.talsano.module.net;

import com.talsano.module.DeviceException;
import com.talsano.module.ExternalStatusException;

import java.util.List;

/**
 * An abstract class for creating/managing a message box such as an area mail
 * or a short message.
 */
public abstract class MessageBox {

	/**
	 * Short message.
	 */
	public static final String BOX_TYPE_SHORT_MESSAGE = "SHORT_MESSAGE";

	/**
	 * Area mail.
	 */
	public static final String BOX_TYPE_AREA_MAIL = "AREA_MAIL";

	/**
	 * The status reports of a Short message.
	 */
	public static final String BOX_TYPE_SMS_STATUS_REPORT = "SMS_STATUS_REPORT";

	/**
	 * The type of a MessageBox object.
	 */
	private String messageBoxType;

	/**
	 * Creates a new instance of MessageBox with the given type.
	 * 
	 * @param messageBoxType
	 *            The type of this messge box.
	 */
	MessageBox(String messageBoxType) {
		// The type is stored as given and is not checked against the BOX_TYPE constants.
		this.messageBoxType = messageBoxType;
	}

	/**
	 * Returns the type of this message box.
	 * 
	 * @return the type of this message box.
	 */
	public String getType() {
		// Returns the exact value given to the constructor, which is null if null was passed.
		return messageBoxType;
	}

	/**
	 * Fetches the message with the specified number.
	 * 
	 * @param messageNumber
	 *            The message number.
	 * @return A short message of the specified number.
	 * @throws DeviceException
	 *             If an error occurs in the handset.
	 * @throws ExternalStatusException
	 *             If an error occurs in an external connection.
	 * @throws ShortMessageException
	 *             If an error occurs concerning a short message operation.
	 */
	public abstract ShortMessage get(int messageNumber)
			throws DeviceException, ExternalStatusException,
			ShortMessageException;

	/**
	 * Fetches all the messages containing a specified character string in the
	 * message body.
	 * 
	 * @param messageBody
	 *            The string to search for.
	 * @return A list of the short message having the specified message body.
	 * @throws DeviceException
	 *             If an error occurs in the handset.
	 * @throws ExternalStatusException
	 *             If an error occurs in an external connection.
	 * @throws ShortMessageException
	 *             If an error occurs concerning a short message operation.
	 */
	public abstract List<ShortMessage> get(String messageBody)
			throws DeviceException, ExternalStatusException,
			ShortMessageException;

	/**
	 * Deletes a message having a specified number.
	 * 
	 * @param messageNumber
	 *            The message number.
	 * @throws DeviceException
	 *             If an error occurs in the handset.
	 * @throws ExternalStatusException
	 *             If an error occurs in an external connection.
	 * @throws ShortMessageException
	 *             If an error occurs concerning a short message operation.
	 */
	public abstract void delete(int messageNumber) throws DeviceException,
			ExternalStatusException, ShortMessageException;

	/**
	 * Deletes a message containing a specified string in the message body.
	 * 
	 * @param messageBody
	 *            The string to search for.
	 * @throws DeviceException
	 *             If an error occurs in the handset.
	 * @throws ExternalStatusException
	 *             If an error occurs in an external connection.
	 * @throws ShortMessageException
	 *             If an error occurs concerning a short message operation.
	 */
	public abstract void delete(String messageBody) throws DeviceException,
			ExternalStatusException, ShortMessageException;

}
