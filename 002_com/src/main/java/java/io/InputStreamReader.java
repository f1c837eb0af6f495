package java.io;

/**
 * Decodes the bytes of an input stream as UTF-8. Malformed input becomes U+FFFD; a character
 * outside the BMP becomes a surrogate pair.
 */
public class InputStreamReader extends Reader {
	private InputStream in;
	private final byte[] buf = new byte[128];
	private int pos;
	private int count;
	/**
	 * The low surrogate still owed from the last read, or -1.
	 */
	private int pendingLow = -1;

	public InputStreamReader(InputStream in) {
		super(in);
		this.in = in;
	}

	public int read(char[] cbuf, int off, int len) throws IOException {
		synchronized (lock) {
			if (in == null) {
				throw new IOException("Stream closed");
			}
			if (off < 0 || len < 0 || len > cbuf.length - off) {
				throw new IndexOutOfBoundsException();
			}
			if (len == 0) {
				return 0;
			}
			int n = 0;
			// Only the first character may block; later ones are taken while bytes are at hand.
			while (n < len && (n == 0 || pendingLow != -1 || pos < count || in.available() > 0)) {
				if (pendingLow != -1) {
					cbuf[off + n++] = (char) pendingLow;
					pendingLow = -1;
					continue;
				}
				int c = decode();
				if (c == -1) {
					return n == 0 ? -1 : n;
				}
				if (c > 0xFFFF) {
					c -= 0x10000;
					cbuf[off + n++] = (char) (0xD800 + (c >> 10));
					pendingLow = 0xDC00 + (c & 0x3FF);
				} else {
					cbuf[off + n++] = (char) c;
				}
			}
			return n;
		}
	}

	/**
	 * Decodes one code point, or returns -1 at the end of the stream.
	 */
	private int decode() throws IOException {
		int b = nextByte();
		if (b < 0x80) {
			return b;
		}
		int more;
		int min;
		int c;
		if ((b & 0xE0) == 0xC0 && b >= 0xC2) {
			more = 1;
			min = 0x80;
			c = b & 0x1F;
		} else if ((b & 0xF0) == 0xE0) {
			more = 2;
			min = 0x800;
			c = b & 0x0F;
		} else if ((b & 0xF8) == 0xF0 && b <= 0xF4) {
			more = 3;
			min = 0x10000;
			c = b & 0x07;
		} else {
			// A stray continuation byte, or a lead byte that only starts overlong or too large
			// forms.
			return 0xFFFD;
		}
		for (; more > 0; more--) {
			if (pos == count && !fill()) {
				return 0xFFFD;
			}
			int b1 = buf[pos] & 0xFF;
			// A byte that does not continue the sequence stays for the next character.
			if ((b1 & 0xC0) != 0x80) {
				return 0xFFFD;
			}
			pos++;
			c = (c << 6) | (b1 & 0x3F);
		}
		// Overlong forms, surrogates and values past U+10FFFF are malformed.
		if (c < min || c > 0x10FFFF || (c >= 0xD800 && c <= 0xDFFF)) {
			return 0xFFFD;
		}
		return c;
	}

	private int nextByte() throws IOException {
		if (pos == count && !fill()) {
			return -1;
		}
		return buf[pos++] & 0xFF;
	}

	/**
	 * Reads more bytes into the empty buffer. Returns false at the end of the stream.
	 */
	private boolean fill() throws IOException {
		int n = in.read(buf, 0, buf.length);
		if (n <= 0) {
			pos = count = 0;
			return false;
		}
		pos = 0;
		count = n;
		return true;
	}

	public boolean ready() throws IOException {
		synchronized (lock) {
			if (in == null) {
				throw new IOException("Stream closed");
			}
			return pendingLow != -1 || pos < count || in.available() > 0;
		}
	}

	public void close() throws IOException {
		synchronized (lock) {
			if (in != null) {
				in.close();
				in = null;
			}
		}
	}
}
