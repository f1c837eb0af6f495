package java.io;

/**
 * The base class of all character input streams.
 */
public abstract class Reader {
	/**
	 * The object that synchronizes this reader's operations.
	 */
	protected Object lock;

	protected Reader(Object lock) {
		if (lock == null) {
			throw new NullPointerException();
		}
		this.lock = lock;
	}

	/**
	 * Reads up to len chars into cbuf at off. Returns the count, or -1 at the end of the stream.
	 */
	public abstract int read(char[] cbuf, int off, int len) throws IOException;

	/**
	 * Whether the next read is sure not to block. This base class never knows.
	 */
	public boolean ready() throws IOException {
		return false;
	}

	public abstract void close() throws IOException;
}
