/*
 * Validates USSD strings by character set and forwards them to one of two statically held
 * listeners. Incoming strings go to the service listener. Outgoing strings pass a format check and
 * then the regulation, UIM and fault-flag checks before they reach the terminal listener.
 */
package com.talsano.module.net;

import com.talsano.module.ExternalStatusException;
import com.talsano.module.ModuleProperties;
import com.talsano.module.RegulationException;

public class USSDFunctions {

	private static USSDServiceTerminalListener terminalListener;
	private static USSDServiceListener ussdListener;

	public static void setTerminalListener(USSDServiceTerminalListener ussdServiceTerminalListener) {
		USSDFunctions.terminalListener = ussdServiceTerminalListener;
	}

	/**
	 * Accepts only digits, '#' and '*'. An empty string passes the loop and is still forwarded,
	 * and a null message throws NullPointerException. The result is false only on a bad character;
	 * it is true even when no listener is set.
	 */
	public static boolean received(String message) {
		char[] check = message.toCharArray();
		for(int i = 0; i < check.length; i++)
			if((check[i] < '0' || check[i] > '9') && check[i] != '#' && check[i] != '*'){
				return false;
			}
		if  (ussdListener != null) {
			ussdListener.onReceived(message);
		}
		return true;
	}

	/**
	 * The checks run in order, and the first failure decides the exception: format, regulation bit
	 * 0, UIM present, then the USSD fault flag. For example, "*100#" passes the format check and
	 * "100#" throws IllegalArgumentException.
	 */
	public static void send(String message) throws RegulationException, ExternalStatusException, USSDServiceException {
		if (!availableMessage(message)) throw new IllegalArgumentException();
		// Only the lowest bit of the regulation value blocks sending; a value of 2 lets the call
		// through.
		if ((ModuleProperties.getInstance().getRegulation() & 1) != 0) throw new RegulationException();
		if (!ModuleProperties.getInstance().getUIM()) throw new ExternalStatusException(ModuleProperties.getInstance().getExternalStatusExceptionStatus(), ModuleProperties.getInstance().getExternalStatusExceptionMessage());
		if (NetProperties.getInstance().getUSSDServiceException()) throw new USSDServiceException(NetProperties.getInstance().getUSSDServiceExceptionMessage());
		if  (terminalListener != null) {
			terminalListener.onSend(message);
		}
	}

	public static void setListener(USSDServiceListener ussdServiceListener) {
		USSDFunctions.ussdListener = ussdServiceListener;
	}

	/**
	 * Unlike received, this needs a non-empty string whose first character is '#' or '*'. After
	 * that it allows digits, '#' and '*', so "#" alone is valid.
	 */
	static boolean availableMessage(String message) {
		char[] check = message.toCharArray();
		if (check.length == 0) return false;
		if (check[0] != '#' && check[0] != '*') return false;
		for(int i = 1; i < check.length; i++)
			if((check[i] < '0' || check[i] > '9') && check[i] != '#' && check[i] != '*') return false;
		return true;
	}
}
