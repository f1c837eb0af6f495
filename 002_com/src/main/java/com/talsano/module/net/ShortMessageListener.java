/*
 * Callbacks that the short message manager calls for received messages, received area mail and a
 * full message box.
 */
package com.talsano.module.net;

public interface ShortMessageListener {

	public void onSMSReceived(MessageBox eventObject, int messageNumber, boolean isNotice);

	public void onAreaMailReceived(ShortMessage areaMail, boolean isNotice);

	public void onSMSBoxFull(MessageBox eventObject);
}
