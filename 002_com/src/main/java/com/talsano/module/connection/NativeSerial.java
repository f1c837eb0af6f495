package com.talsano.module.connection;

import jp.co.belsabex.avm.SimpleNative;

/**
 * Class for Serial port connection
 *
 */
class NativeSerial implements SimpleNative {
	public static native void nativeSerialInitialize();
	/**
	 * The length is passed separately from the buffer, so the caller must keep it within
	 * buff.length.
	 */
	public static native int nativeSerialRead(int handle, byte[] buff, int length);
	public static native int nativeSerialWrite(int handle, byte[] buff, int length);
	/**
	 * The port name is passed as bytes with an explicit length rather than as a String.
	 */
	public static native int nativeSerialOpen(int speed, byte[] portname, int length, int flag);

	/**
	 * Set transmission rate of UART.(Native method)
	 * @param handle Connection ID
	 * @param speed
	 * @return Result
	 */
	public static native int nativeSerialChangeCommSpeed(int handle, int speed);
	public static native int nativeSerialGetDSR(int handle);
	public static native void nativeSerialClose(int handle);

}
