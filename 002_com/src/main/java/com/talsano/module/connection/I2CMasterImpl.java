package com.talsano.module.connection;

import com.talsano.win.Logging;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * I2C master for one slave address, as handed out by I2CConnection. Data goes over the emulated bus
 * of I2CHexFile. A slave answers only when its address is listed in I2CSLAVEADDR of connection.pro,
 * and only while communication is started.
 */
class I2CMasterImpl extends I2CMaster {
	/** Information of I2C port **/
	private I2CSpec spec;
	/** Slave address **/
	private int slaveAddr;
	/** Transmission rate, first of the spec's list until set **/
	private long speed;
	private boolean started = false;

	private OutputStream os = new MasterOutputStream();
	private InputStream is = new MasterInputStream();

	/**
	 * Constructor
	 * @param spec Information of I2C port
	 * @param slaveAddr Slave address
	 */
	I2CMasterImpl(I2CSpec spec, int slaveAddr) {
		this.spec = spec;
		this.slaveAddr = slaveAddr;
		this.speed = spec.getCommSpeedList().get(0).longValue();
	}

	/**
	 * Get slave address
	 * @return Slave address
	 */
	int getSlaveAddress() {
		return slaveAddr;
	}

	public void start() {
		Logging.getInstance().putMethod(this, "start");
		started = true;
	}

	public void stop() {
		Logging.getInstance().putMethod(this, "stop");
		started = false;
	}

	/**
	 * Set master side of transmission rate
	 * @param speed one of the spec's speeds
	 * @throws IllegalArgumentException speed is not in the spec's list
	 */
	public void setCommSpeed(long speed) {
		Logging.getInstance().putMethod(this, "setCommSpeed", String.valueOf(speed));
		List<Long> list = spec.getCommSpeedList();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).longValue() == speed) {
				this.speed = speed;
				return;
			}
		}
		throw new IllegalArgumentException();
	}

	public OutputStream getOutputStream() {
		Logging.getInstance().putMethod(this, "getOutputStream");
		return os;
	}

	public InputStream getInputStream() {
		Logging.getInstance().putMethod(this, "getInputStream");
		return is;
	}

	/**
	 * Writes writeData, then reads readLength bytes after a repeated start.
	 * @param writeData
	 * @param readLength
	 * @return Received data
	 * @throws IOException not started, no answer from the slave address, or fewer bytes received
	 */
	public byte[] sendCombinedFormat(byte[] writeData, int readLength) throws IOException {
		Logging.getInstance().putMethod(this, "sendCombinedFormat", String.valueOf(writeData.length), String.valueOf(readLength));
		os.write(writeData);

		byte[] readData = new byte[readLength];
		for (int i = 0; i < readLength; i++) {
			int b = is.read();
			if (b == -1) {
				throw new IOException("received " + String.valueOf(i) + " of " + String.valueOf(readLength) + " bytes");
			}
			readData[i] = (byte)b;
		}
		return readData;
	}

	private void checkBus() throws IOException {
		if (!started) {
			throw new IOException("I2C is not started");
		}
		if (!ConnectionProperties.getInstance().getI2CSlaveAddressList().contains(Integer.valueOf(slaveAddr))) {
			throw new IOException("no acknowledge from slave " + String.valueOf(slaveAddr));
		}
	}

	private class MasterOutputStream extends OutputStream {
		public void write(int b) throws IOException {
			checkBus();
			I2CHexFile.output().write(b);
		}
	}

	private class MasterInputStream extends InputStream {
		public int read() throws IOException {
			checkBus();
			return I2CHexFile.input().read();
		}
	}
}
