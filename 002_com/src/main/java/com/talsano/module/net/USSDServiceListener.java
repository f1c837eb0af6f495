/*
 * Callback that receives each incoming USSD string accepted by USSDFunctions.received.
 */
package com.talsano.module.net;

public interface USSDServiceListener {

	public void onReceived(String ussdString);
}
