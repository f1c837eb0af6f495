package com.talsano.module.connection;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for provide GPIO In/Out values to application
 *
 */
public class GPIOFunctions {
	private static List<Integer> inPortList;			// In port list
	private static List<Integer> outPortList;			// Out port list
	private static boolean [] inValue;					// In port signals, set by the terminal
	private static boolean [] outValue;					// Out port signals, set by the application
	private static GPIOListener [] listener;			// Listener of each In port

	/**
	 * Initialize GPIO
	 * @param inPort In port list
	 * @param outPort Out port list
	 */
	static void InitGPIOFunctions(List<Integer> inPort, List<Integer> outPort) {
		// Values are indexed like the lists; every port reads false until it is set.
		inPortList = inPort;
		outPortList = outPort;
		inValue = new boolean [inPortList.size()];
		outValue = new boolean [outPortList.size()];
		listener = new GPIOListener [inPortList.size()];
	}

	/**
	 * Get available In ports
	 * @return copy of the In port list
	 */
	static List<Integer> getAvailableInPort() {
		return copy(inPortList);
	}

	/**
	 * Get available Out ports
	 * @return copy of the Out port list
	 */
	static List<Integer> getAvailableOutPort() {
		return copy(outPortList);
	}

	/**
	 * Set listener to status of In ports
	 * @param in In ports to watch
	 * @param l listener, or null to stop watching them
	 * @throws ConnectionException
	 */
	static void setGPIOListener(List<Integer> in, GPIOListener l)
		throws ConnectionException {
		checkConnectionException();

		// Every port is checked before any listener is set, so an unknown port changes nothing.
		for (int i = 0; i < in.size(); i++) {
			index(inPortList, in.get(i).intValue());
		}
		for (int i = 0; i < in.size(); i++) {
			listener[index(inPortList, in.get(i).intValue())] = l;
		}
	}

	/**
	 * Send GPIO control signal to an Out port
	 * @param port
	 * @param flag
	 * @throws ConnectionException
	 */
	static void sendControlSignal(int port, boolean flag)
		throws ConnectionException {
		checkConnectionException();
		outValue[index(outPortList, port)] = flag;
	}

	/**
	 * Receive GPIO control signal of an In port
	 * @param port
	 * @return Control signal
	 * @throws ConnectionException
	 */
	static boolean receiveControlSignal(int port)
		throws ConnectionException {
		checkConnectionException();
		return inValue[index(inPortList, port)];
	}

	/**
	 * Get GPIO control signal last sent to an Out port
	 * @param port
	 * @return Control signal
	 * @throws ConnectionException
	 */
	static boolean getControlSignal(int port)
		throws ConnectionException {
		checkConnectionException();
		return outValue[index(outPortList, port)];
	}

	/**
	 * Set the signal coming in on an In port (terminal side)
	 * @param port
	 * @param signal
	 */
	public static void setReceiveControlSignal(int port, boolean signal) {
		int i = inPortList.indexOf(Integer.valueOf(port));
		// Unknown ports are ignored, as the terminal only offers In ports.
		if (i < 0) {
			return;
		}

		// The port's listener hears of changes only; setting the same signal again is silent.
		boolean changed = (inValue[i] != signal);
		inValue[i] = signal;
		GPIOListener l = listener[i];
		if (changed && l != null) {
			l.onChangedStatus(port, signal);
		}
	}

	private static void checkConnectionException() throws ConnectionException {
		// When a connection failure is set in ConnectionProperties, every access fails before any
		// lookup.
		if (ConnectionProperties.getInstance().getConnectionException()) {
			throw new ConnectionException(ConnectionProperties.getInstance().getConnectionExceptionMessage());
		}
	}

	private static int index(List<Integer> list, int port) {
		int i = list.indexOf(Integer.valueOf(port));
		if (i < 0) {
			throw new IllegalArgumentException("port is invalid.");
		}
		return i;
	}

	private static List<Integer> copy(List<Integer> list) {
		List<Integer> tempList = new ArrayList<Integer>();
		for (int i = 0; i < list.size(); i++) {
			tempList.add(list.get(i));
		}
		return tempList;
	}
}
