package com.talsano.module.connection;

import com.talsano.win.Logging;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Access class for I2C (slave). What the master sends arrives in the I2CINPUT file of the
 * emulated bus (I2CHexFile); the listener is told each time more arrives, and reads it from
 * getInputStream(). Answers go to the I2COUTPUT file.
 */
public class I2CSlave extends I2CDevice {
	/** Information of I2C port **/
	private I2CSpec spec;
	/** Own slave address **/
	private int slaveAddr;
	/** Listener told of received data **/
	private I2CListener listener = null;
	/** Watches the input file while a listener is set **/
	private ReceiveThread thread = null;

	/**
	 * Constructor
	 * @param spec Information of I2C port
	 * @param slaveAddr Own slave address
	 */
	I2CSlave(I2CSpec spec, int slaveAddr) {
		this.spec = spec;
		this.slaveAddr = slaveAddr;
	}

	/**
	 * Set the listener told when data from the master arrives
	 * @param listener listener, or null to stop
	 */
	public synchronized void setI2CListener(I2CListener listener) {
		Logging.getInstance().putMethod(this, "setI2CListener");
		this.listener = listener;
		if (listener != null && thread == null) {
			thread = new ReceiveThread();
			thread.start();
		}
	}

	public OutputStream getOutputStream() {
		Logging.getInstance().putMethod(this, "getOutputStream");
		return I2CHexFile.output();
	}

	public InputStream getInputStream() {
		Logging.getInstance().putMethod(this, "getInputStream");
		return I2CHexFile.input();
	}

	private synchronized I2CListener getListener() {
		if (listener == null) {
			// The thread ends with the listener; a new listener starts a new one.
			thread = null;
		}
		return listener;
	}

	/**
	 * Polls the input file every 200 ms, as SPI reads do, and calls the listener whenever the file
	 * has grown. Data already in the file when the listener is set counts as arrived.
	 */
	private class ReceiveThread extends Thread {
		public void run() {
			long seen = 0;
			while (true) {
				I2CListener l = getListener();
				if (l == null) {
					return;
				}
				String name = ConnectionProperties.getInstance().getI2CInputFile();
				long length = (name == null) ? 0 : new File(name).length();
				if (length > seen) {
					seen = length;
					l.onReceived(I2CSlave.this);
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
