/*
 * Wraps one native serial port as a pair of byte streams plus event callbacks. setEnable(true)
 * opens the port at the current speed through NativeSerial and starts a SerialThread. That thread
 * blocks on the Interrupt for event masks, flips the shared bERStatus on each DSR event and calls
 * the registered SerialListener. setEnable(false) closes the handle and interrupts the thread. The
 * output stream sends only while bERStatus is true and polls otherwise, both streams consult
 * ConnectionProperties flags that can force exceptions, and speeds must come from the SerialSpec's
 * list.
 */
package com.talsano.module.connection;

import com.talsano.win.Logging;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.belsabex.avm.Interrupt;

public class Serial {
	
	private SerialSpec spec;
	
	private boolean bEnable;
	/**
	 * Native handle from nativeSerialOpen; it is -1 until the first open and keeps its old value
	 * after close.
	 */
	private int handle = -1;
	
	static {
		// Runs native initialization once when the class loads, before any port can be opened.
		NativeSerial.nativeSerialInitialize();
	}
	
	private long baudrate;
	private OutputStream os;
	private InputStream is;
	/**
	 * Last known ER line level, read without locking by the writing streams; written by the event
	 * thread, by setEnable on open and by getERStatus.
	 */
	private volatile boolean bERStatus;
	private Interrupt	intr;
	private SerialThread	thread;
	private SerialListener serialListener;
	/**
	 * Guards serialListener; the event thread holds it for the whole dispatch, so
	 * setSerialListener waits while a callback runs.
	 */
	private Object lock;

	Serial(SerialSpec spec) {
		this.spec = spec;
		
		os = new SerialOutputStream(this);
		is = new SerialInputStream(this);
		intr = new Interrupt();
		bERStatus = false;
		
		this.lock = new Object();
		
		// Starts at the first listed speed, which an opened port uses until setCommSpeed picks
		// another.
		this.baudrate = this.spec.getCommSpeedList().get(0);
	}
	
	private int getHandle() {
		Logging.getInstance().putMethod(this, "getHandle");
		return handle;
	}
	
	

	/**
	 * Accepts only a speed in the spec's list, after checking the forced-exception flag. With
	 * [9600, 19200], 19200 is stored and, if the port is open, pushed to the driver at once; 38400
	 * throws IllegalArgumentException and keeps the old speed.
	 */
	public void setCommSpeed(long baudrate) throws ConnectionException {
		Logging.getInstance().putMethod(this, "setCommSpeed", String.valueOf(baudrate));
		
		if (ConnectionProperties.getInstance().getConnectionException()) {
			throw new ConnectionException(ConnectionProperties.getInstance().getConnectionExceptionMessage());
		}
		
		for (int i = 0; i < spec.getCommSpeedList().size(); i++) {
			if (spec.getCommSpeedList().get(i).longValue() == baudrate) {
				this.baudrate = baudrate;
				
				if (bEnable) {
					NativeSerial.nativeSerialChangeCommSpeed(handle, (int)baudrate);
				}
				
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
	 * Throws ConnectionException for a device not in the enabled list or when the forced flag is
	 * set, and does nothing when the state is unchanged.
	 */
	public void setEnable(boolean bEnable) throws ConnectionException {
		Logging.getInstance().putMethod(this, "setEnable", String.valueOf(bEnable));
		
		if (!ConnectionProperties.getInstance().getEnableSerialList().contains(spec.getDeviceName())) {
			throw new ConnectionException();
		}

		if (ConnectionProperties.getInstance().getConnectionException()) {
			throw new ConnectionException(ConnectionProperties.getInstance().getConnectionExceptionMessage());
		}
		
		if (this.bEnable == bEnable) {
			return;
		}
		
		if (bEnable) {
			// Prefixes the COM name to form the device path; its length in chars is passed
			// alongside the bytes.
			String name = "\\\\.\\" + spec.getComName();
			handle = NativeSerial.nativeSerialOpen(intr.getHandler(), name.getBytes(),
							name.length(), (int)baudrate);
			
			thread = new SerialThread();
			thread.setSerial(this);
			// Reads the current DSR level before the thread starts, so each later DSR event
			// toggles from the real state.
			bERStatus = (NativeSerial.nativeSerialGetDSR(handle) == 1) ? true : false;
			thread.start();
		} else {
			// The thread's run returns when its wait throws InterruptedException.
			NativeSerial.nativeSerialClose(handle);
			thread.interrupt();
		}
		
		this.bEnable = bEnable;
	}

	/**
	 * Reports false for a device not in the enabled list, even if the port was opened.
	 */
	public boolean isEnabled() {
		Logging.getInstance().putMethod(this, "isEnabled");
		if (!ConnectionProperties.getInstance().getEnableSerialList().contains(spec.getDeviceName())) {
			return false;
		}
		
		return bEnable;
	}

	public void setSerialListener(SerialListener serialListener) {
		
		Logging.getInstance().putMethod(this, "setSerialListener",
				serialListener == null ? "null" : serialListener.toString());
		
		synchronized (lock) {
			this.serialListener = serialListener;
		}
	}

	/**
	 * Queries the driver on each call and overwrites the cached level, which also resyncs the
	 * value the event thread toggles.
	 */
	public boolean getERStatus() {
		Logging.getInstance().putMethod(this, "getERStatus");
		if (NativeSerial.nativeSerialGetDSR(handle) == 1)
			bERStatus = true;
		else
			bERStatus = false;
		
		return bERStatus;
	}
	
	/**
	 * Event loop for one open period, started by setEnable(true) and stopped by interrupt.
	 */
	private class SerialThread extends Thread {
		
		private int EV_RXCHAR	= 0x0001;
		private int EV_ERR		= 0x0080;
		private int EV_DSR		= 0x0010;
		private Serial serial;

		public void setSerial(Serial serial) {
			this.serial = serial;
		}
		
		@Override
		public void run() {
			while (true) {
				long mask = 0;
				try {
					// Blocks until the driver reports events as a bit mask. One mask can carry
					// several events: 0x0011 is EV_RXCHAR plus EV_DSR and gives onReceived, then
					// onChangedERStatus.
					mask = intr.waitInputLong();
					
					if((mask & EV_ERR) != 0){}
				} catch (InterruptedException e) {
					return;
				}

				synchronized (lock) {
					// The DSR toggle happens even with no listener set, keeping bERStatus current.
					if ((mask & EV_DSR) != 0) {
						bERStatus = !bERStatus;
					}
					if (serialListener != null) {
						if ((mask & EV_RXCHAR) != 0) {
							serialListener.onReceived(serial);
						}
						if ((mask & EV_DSR) != 0) {
							Logging.getInstance().putMethod(this, "onChangedERStatus");
							serialListener.onChangedERStatus(serial, bERStatus);
						}
					}
				}
			}
		}
	}
	
	// Outputstream purpose
	class SerialOutputStream extends OutputStream {
		
		/**
		 * Largest chunk handed to the native write at once.
		 */
		static final int nBuffer = 256;
		private byte[]	buffer;
		private Serial serialDevice;

		public SerialOutputStream(Serial serialDevice) {
			this.serialDevice = serialDevice;
			this.buffer = new byte[nBuffer];
		}
		
		@Override
		public void write(int oneByte) throws IOException {
			buffer[0] = (byte)oneByte;
			
			// On a closed port, USB devices fail with IOException while other devices drop the
			// byte silently.
			if (!bEnable) {
				if (isUSB()) {
					throw new IOException(ConnectionProperties.getInstance().getIOExceptionMessage());
				}
				else {
					return;
				}
			}

			// A forced IOException closes the stream before throwing.
			if (ConnectionProperties.getInstance().getIOException()) {
				close();
				throw new IOException(ConnectionProperties.getInstance().getIOExceptionMessage());
			}

			while (true) {
				// Data goes out only while ER status is true. Otherwise the write polls every 200
				// ms, and an interrupt ends it with IOException.
				if (bERStatus == false) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
						Thread.currentThread().interrupt();
						throw new IOException();
					}
				}
				else {
					// A result of 1 finishes and -1 fails; any other result loops and retries.
					int result = NativeSerial.nativeSerialWrite(serialDevice.getHandle(), buffer, 1);
					if (result == -1)
						throw new IOException();
					else if (result == 1)
						return;
				}
			}
		}
		/**
		 * Sends bytes[off, off+len) in chunks of at most 256, waiting on ER like the single-byte
		 * write. A len of 600 copies 256, 256, then 88 bytes. If the driver takes only 100 of the
		 * first chunk, off advances by 100 and the next chunk is recopied from there.
		 */
		@Override
		public void write(byte[] bytes, int off, int len) throws IOException {
			int n, i;
			if (!bEnable) {
				if (isUSB()) {
					throw new IOException(ConnectionProperties.getInstance().getIOExceptionMessage());
				}
				else {
					return;
				}
			}
			
			if (ConnectionProperties.getInstance().getIOException()) {
				close();
				throw new IOException(ConnectionProperties.getInstance().getIOExceptionMessage());
			}
			
			int end = off + len;
			do {
				for (i = 0, n = off; n < end && i < nBuffer; n++) {
					buffer[i++] = bytes[n];
				}
				
				while (true) {
					if (bERStatus == false) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
							Thread.currentThread().interrupt();
							throw new IOException();
						}
					}
					else {
						int result = NativeSerial.nativeSerialWrite(serialDevice.getHandle(), buffer, i);
						if (result == -1) {
							throw new IOException();
						}
						else if (result == 0) {
							// After a zero write it waits 100 ms; off then advances by zero, so
							// the same chunk is recopied and retried.
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
								Thread.currentThread().interrupt();
								throw new IOException();
							}
						}
						off += result;
						break;
					}
				}
			}while (off < end);
		}
	}
	
	// Inputstream purpose
	class SerialInputStream extends InputStream {
		
		static final int nBuffer = 256;
		private byte[]	buffer;
		private Serial serialDevice = null;
		
		public SerialInputStream(Serial serialDevice) {
			this.serialDevice = serialDevice;
			this.buffer = new byte[nBuffer];
		}
		
		/**
		 * Returns the byte as 0 to 255, so a stored byte of -1 gives 255; any native result other
		 * than 1 reads as -1, end of stream.
		 */
		@Override
		public int read() throws IOException {
			// Unlike the writes, the forced-IOException check comes before the enabled check here.
			if (ConnectionProperties.getInstance().getIOException()) {
				close();
				throw new IOException(ConnectionProperties.getInstance().getIOExceptionMessage());
			}
			if (!bEnable) {
				if (isUSB()) {
					throw new IOException(ConnectionProperties.getInstance().getIOExceptionMessage());
				}
				else {
					return -1;
				}
			}

			int result = NativeSerial.nativeSerialRead(serialDevice.getHandle(), buffer, 1);
			if (result == 1)
				return buffer[0] & 0xff;
			else
				return -1;
		}
		
		/**
		 * Fills bytes from off until len bytes arrive or a native read yields nothing; a native -1
		 * throws IOException.
		 */
		@Override
		public int read(byte[] bytes, int off, int len) throws IOException {
			int	result = 0;
			int readBufSize;

			if (ConnectionProperties.getInstance().getIOException()) {
				close();
				throw new IOException(ConnectionProperties.getInstance().getIOExceptionMessage());
			}
			
			if (!bEnable) {
				if (isUSB()) {
					throw new IOException(ConnectionProperties.getInstance().getIOExceptionMessage());
				}
				else {
					return -1;
				}
			}

			if (off<0 || len<0 || off+len>bytes.length) {
				throw new IndexOutOfBoundsException();
			}

			do {
				// Asks for at most 256 bytes or what remains: with len 300 it asks for 256 first,
				// then 44.
				readBufSize = (buffer.length < (len - result))? buffer.length : (len - result);
				int tmp = NativeSerial.nativeSerialRead(serialDevice.getHandle(), buffer, readBufSize);
				if(tmp==-1){
					throw new IOException();
				}
				
				for (int i=0; i<tmp && i<len; i++) {
					bytes[off+i] = buffer[i];
				}

				// A zero read ends the loop with what was gathered so far; -1 is returned only
				// when nothing arrived.
				if(tmp!=0){
					result += tmp;
					off += tmp;
					if(result < len){
						continue;
					}
				}
				return (result == 0 ? -1 : result);
			} while (true);	

		}
	}
	
	/**
	 * Matches device names that start with USB in any case; a name shorter than three characters
	 * makes substring throw StringIndexOutOfBoundsException.
	 */
	private boolean isUSB() {
		return spec.getDeviceName().substring(0, 3).equalsIgnoreCase("USB")?true:false; 
	}
}
