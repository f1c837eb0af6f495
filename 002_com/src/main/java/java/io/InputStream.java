package java.io;

/**
 * The base class of all byte input streams. Subclasses supply read(); the other methods are
 * built on it and may be overridden with faster versions.
 */
public abstract class InputStream {

	public InputStream() {
	}

	/**
	 * Returns the next byte as 0..255, or -1 at the end of the stream.
	 */
	public abstract int read() throws IOException;

	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (off < 0 || len < 0 || len > b.length - off) {
			throw new IndexOutOfBoundsException();
		}
		if (len == 0) {
			return 0;
		}
		int c = read();
		if (c == -1) {
			return -1;
		}
		b[off] = (byte) c;
		// After the first byte, an IOException ends the read with the bytes already stored.
		int i = 1;
		try {
			for (; i < len; i++) {
				c = read();
				if (c == -1) {
					break;
				}
				b[off + i] = (byte) c;
			}
		} catch (IOException e) {
		}
		return i;
	}

	public long skip(long n) throws IOException {
		long remaining = n;
		while (remaining > 0) {
			if (read() == -1) {
				break;
			}
			remaining--;
		}
		return n > 0 ? n - remaining : 0;
	}

	/**
	 * Bytes that can be read without blocking. This base class never knows of any.
	 */
	public int available() throws IOException {
		return 0;
	}

	public void close() throws IOException {
	}

	public void mark(int readlimit) {
	}

	public void reset() throws IOException {
		throw new IOException("mark/reset not supported");
	}

	public boolean markSupported() {
		return false;
	}
}
