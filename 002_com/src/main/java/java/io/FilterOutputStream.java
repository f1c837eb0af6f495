package java.io;

/**
 * Passes every call on to the stream it wraps. Subclasses override what they change.
 */
public class FilterOutputStream extends OutputStream {
	protected OutputStream out;

	public FilterOutputStream(OutputStream out) {
		this.out = out;
	}

	public void write(int b) throws IOException {
		out.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	public void flush() throws IOException {
		out.flush();
	}

	/**
	 * Flushes, then closes the wrapped stream even when the flush fails.
	 */
	public void close() throws IOException {
		try {
			flush();
		} finally {
			out.close();
		}
	}
}
