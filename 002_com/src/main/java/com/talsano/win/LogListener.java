/*
 * Callback that Logging.printTerminalMessage uses to pass messages outward.
 */
package com.talsano.win;

public interface LogListener{
	public void onMessage(String info);
}
