package com.talsano.module.connection;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.belsabex.extra.util.HexUtil;

/**
 * The I2C bus of the emulator: the I2CINPUT file of connection.pro holds the bytes coming from the
 * other side as hex text, and the bytes sent are written to the I2COUTPUT file as uppercase hex text,
 * as SPIFunctions does for SPI.
 */
class I2CHexFile {

	/** One bus per process: all devices share the two files, opened on first use */
	private static In input = null;
	private static Out output = null;

	private I2CHexFile() {
	}

	static synchronized In input() {
		if (input == null) {
			input = new In();
		}
		return input;
	}

	static synchronized Out output() {
		if (output == null) {
			output = new Out();
		}
		return output;
	}

	/**
	 * Reads the input file from its start, one byte per pair of hex digits; other characters are
	 * skipped. Unlike SPI it does not wait: at the end of the data read() returns -1, and data
	 * appended to the file later is read by the next call.
	 */
	static class In extends InputStream {
		private FileInputStream fis = null;
		/** High nibble read before the data ran out, or -1 */
		private int pending = -1;

		In() {
			String name = ConnectionProperties.getInstance().getI2CInputFile();
			try {
				if (name != null) {
					fis = new FileInputStream(name);
				}
			} catch (IOException e) {
				// No input file: nothing is ever received.
			}
		}

		private int read4bit() throws IOException {
			while (true) {
				int value = fis.read();
				if (value == -1) {
					return -1;
				} else if (value >= '0' && value <= '9') {
					return value - '0';
				} else if (value >= 'A' && value <= 'F') {
					return value - 'A' + 0x0a;
				} else if (value >= 'a' && value <= 'f') {
					return value - 'a' + 0x0a;
				}
			}
		}

		public int read() throws IOException {
			if (fis == null) {
				return -1;
			}
			int value1 = (pending != -1) ? pending : read4bit();
			pending = -1;
			if (value1 == -1) {
				return -1;
			}
			int value2 = read4bit();
			if (value2 == -1) {
				// A lone last digit waits for its pair, to be appended to the file.
				pending = value1;
				return -1;
			}
			// The first digit is the high nibble: "3F" gives 63.
			return value1 << 4 | value2;
		}

		public void close() throws IOException {
			if (fis != null) {
				fis.close();
			}
		}
	}

	/**
	 * Writes each byte as two uppercase hex characters. The output file is truncated when the
	 * stream is opened; without an output file the bytes are dropped.
	 */
	static class Out extends OutputStream {
		private FileOutputStream fos = null;

		Out() {
			String name = ConnectionProperties.getInstance().getI2COutputFile();
			try {
				if (name != null) {
					fos = new FileOutputStream(name);
				}
			} catch (IOException e) {
			}
		}

		public void write(int b) throws IOException {
			if (fos != null) {
				fos.write(HexUtil.toHexStringUpper((byte)b).getBytes());
			}
		}

		public void close() throws IOException {
			if (fos != null) {
				fos.close();
			}
		}
	}
}
