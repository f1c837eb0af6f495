package java.io;

/**
 * Prints text to an output stream, encoded with String.getBytes. Like the JDK's PrintStream it
 * never throws IOException: a failed write is dropped.
 */
public class PrintStream extends FilterOutputStream {

	public PrintStream(OutputStream out) {
		super(out);
	}

	/**
	 * Prints s, or "null" for null.
	 */
	public void print(String s) {
		if (s == null) {
			s = "null";
		}
		byte[] b = s.getBytes();
		synchronized (this) {
			try {
				out.write(b);
			} catch (IOException e) {
				// Dropped: printing reports no errors to the caller.
			}
		}
	}

	public void print(char c) {
		print(String.valueOf(c));
	}

	public void println() {
		print('\n');
	}

	/**
	 * Prints s and the line end as one write, so lines of two threads do not mix.
	 */
	public void println(String s) {
		print(s + '\n');
	}
}
