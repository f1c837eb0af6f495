/*
 * Callback that receives each USSD string that passes every check in USSDFunctions.send.
 */
package com.talsano.module.net;

public interface USSDServiceTerminalListener {

	public void onSend(String message);
}
