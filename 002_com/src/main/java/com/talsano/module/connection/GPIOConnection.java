package com.talsano.module.connection;

import com.talsano.win.Logging;

import java.util.List;

/**
 * Class for provide GPIO In/Out
 *
 */
public class GPIOConnection implements Connectable {

	/**
	 * Constructor
	 * @param inPort In port
	 * @param outPort Out port
	 */
	GPIOConnection(List<Integer> inPort, List<Integer> outPort) {
		// Port lists go to static GPIOFunctions methods; this object holds no state, so every
		// method below delegates there.
		GPIOFunctions.InitGPIOFunctions(inPort, outPort);
	}

	/**
	 * Get available In ports
	 * @return In port list
	 */
	public List<Integer> getAvailableInPort() {
		// Each public call is logged before delegating, so calls that later throw still appear in
		// the log.
		Logging.getInstance().putMethod(this, "getAvailableInPort");
		return GPIOFunctions.getAvailableInPort();
	}

	/**
	 * Get available Out ports
	 * @return Out port list
	 */
	public List<Integer> getAvailableOutPort() {
		Logging.getInstance().putMethod(this, "getAvailableOutPort");
		return GPIOFunctions.getAvailableOutPort();
	}

	/**
	 * Set listener to status of In ports
	 * @param in In port list
	 * @param listener
	 * @throws ConnectionException
	 */
	public void setGPIOListener(List<Integer> in, GPIOListener listener)
		throws ConnectionException {
		Logging.getInstance().putMethod(this, "setGPIOListener");
		// Any ConnectionException from GPIOFunctions passes straight through to the caller.
		GPIOFunctions.setGPIOListener(in, listener);
		return;
	}

	/**
	 * Send GPIO control signal
	 * @param port
	 * @param flag
	 * @throws ConnectionException
	 */
	public void sendControlSignal(int port, boolean flag)
		throws ConnectionException {
		// Port and flag are logged as strings before the signal is sent.
		Logging.getInstance().putMethod(this, "sendControlSignal", String.valueOf(port), String.valueOf(flag));
		GPIOFunctions.sendControlSignal(port, flag);
		return;
	}

	/**
	 * Receive GPIO control signal
	 * @param port
	 * @return Control signal
	 * @throws ConnectionException
	 */
	public boolean receiveControlSignal(int port)
		throws ConnectionException {
		Logging.getInstance().putMethod(this, "receiveControlSignal", String.valueOf(port));
		// Reading and getting are separate GPIOFunctions calls; this class does not relate them.
		return GPIOFunctions.receiveControlSignal(port);
	}

	/**
	 * Get GPIO control signal
	 * @param port
	 * @return Control signal
	 * @throws ConnectionException
	 */
	public boolean getControlSignal(int port)
		throws ConnectionException {
		Logging.getInstance().putMethod(this, "getControlSignal", String.valueOf(port));
		return GPIOFunctions.getControlSignal(port);
	}
}
