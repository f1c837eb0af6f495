package java.io;

/**
 * An input stream that can push one byte back, to be read again by the next read.
 */
public class PushbackInputStream extends FilterInputStream {
	/**
	 * The byte pushed back, or -1 when there is none.
	 */
	private int pushed = -1;

	public PushbackInputStream(InputStream in) {
		super(in);
	}

	/**
	 * Pushes back the low 8 bits of b. Only one byte fits.
	 */
	public void unread(int b) throws IOException {
		if (pushed != -1) {
			throw new IOException("Push back buffer is full");
		}
		pushed = b & 0xff;
	}

	public int read() throws IOException {
		if (pushed != -1) {
			int b = pushed;
			pushed = -1;
			return b;
		}
		return in.read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (off < 0 || len < 0 || len > b.length - off) {
			throw new IndexOutOfBoundsException();
		}
		if (len == 0) {
			return 0;
		}
		if (pushed == -1) {
			return in.read(b, off, len);
		}
		b[off] = (byte) pushed;
		pushed = -1;
		// The rest comes from the stream only as far as it is available, so the call does not block
		// once the pushed-back byte has been delivered.
		int n = 0;
		if (len > 1 && in.available() > 0) {
			n = in.read(b, off + 1, len - 1);
			if (n < 0) {
				n = 0;
			}
		}
		return 1 + n;
	}

	public long skip(long n) throws IOException {
		if (n <= 0) {
			return 0;
		}
		long skipped = 0;
		if (pushed != -1) {
			pushed = -1;
			skipped = 1;
			n--;
		}
		return skipped + (n > 0 ? in.skip(n) : 0);
	}

	public int available() throws IOException {
		return (pushed != -1 ? 1 : 0) + in.available();
	}

	public boolean markSupported() {
		return false;
	}

	public synchronized void mark(int readlimit) {
	}

	public synchronized void reset() throws IOException {
		throw new IOException("mark/reset not supported");
	}
}
