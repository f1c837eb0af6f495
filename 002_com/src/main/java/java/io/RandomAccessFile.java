package java.io;

/**
 * Reads and writes a file at a movable file pointer. Opening and the length go through File's
 * posix natives; reading, writing, seeking and truncating through the natives below.
 */
public class RandomAccessFile {
	/** The posix whence SEEK_SET - from the start of the file */
	private static final int JSI_FILE_SEEK_SET = 0;

	/** The posix whence SEEK_CUR - from the current position */
	private static final int JSI_FILE_SEEK_CUR = 1;

	/**
	 * The descriptor from File.posix_open; -1 once closed.
	 */
	private int fd;

	private final byte[] single = new byte[1];

	/**
	 * Opens name with mode "r" (read only) or "rw" (read-write, created when missing).
	 */
	public RandomAccessFile(String name, String mode) throws FileNotFoundException {
		int oflag;
		if (mode.equals("r")) {
			oflag = File.JSI_FILE_O_RDONLY;
		} else if (mode.equals("rw")) {
			oflag = File.JSI_FILE_O_RDWR | File.JSI_FILE_O_CREAT;
		} else {
			throw new IllegalArgumentException("Illegal mode \"" + mode + "\"");
		}
		fd = File.posix_open(name, oflag);
		if (fd < 0) {
			throw new FileNotFoundException(name);
		}
	}

	/**
	 * Returns the next byte as 0..255, or -1 at the end of the file.
	 */
	public int read() throws IOException {
		synchronized (single) {
			return read(single, 0, 1) == 1 ? single[0] & 0xFF : -1;
		}
	}

	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	/**
	 * Returns the count read, or -1 at the end of the file.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		if (off < 0 || len < 0 || len > b.length - off) {
			throw new IndexOutOfBoundsException();
		}
		if (len == 0) {
			return 0;
		}
		int n = posix_read(fd, b, off, len);
		if (n < 0) {
			throw new IOException("read failed");
		}
		return n == 0 ? -1 : n;
	}

	public void write(int b) throws IOException {
		synchronized (single) {
			single[0] = (byte) b;
			write(single, 0, 1);
		}
	}

	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		if (off < 0 || len < 0 || len > b.length - off) {
			throw new IndexOutOfBoundsException();
		}
		// posix write may take fewer bytes than asked, so it is repeated until all are written.
		while (len > 0) {
			int n = posix_write(fd, b, off, len);
			if (n < 0) {
				throw new IOException("write failed");
			}
			off += n;
			len -= n;
		}
	}

	public final void writeByte(int v) throws IOException {
		write(v);
	}

	public long length() throws IOException {
		long len = File.length(fd);
		if (len < 0) {
			throw new IOException("length failed");
		}
		return len;
	}

	public long getFilePointer() throws IOException {
		return lseek(0, JSI_FILE_SEEK_CUR);
	}

	/**
	 * Moves the file pointer; a position past the end is allowed and a write there extends the
	 * file.
	 */
	public void seek(long pos) throws IOException {
		if (pos < 0) {
			throw new IOException("Negative seek offset");
		}
		lseek(pos, JSI_FILE_SEEK_SET);
	}

	/**
	 * Truncates or extends the file. A file pointer past the new end moves to the end.
	 */
	public void setLength(long newLength) throws IOException {
		long pointer = getFilePointer();
		if (posix_ftruncate(fd, newLength) < 0) {
			throw new IOException("truncate failed");
		}
		if (pointer > newLength) {
			seek(newLength);
		}
	}

	/**
	 * Closes the file. Closing it again does nothing.
	 */
	public void close() throws IOException {
		if (fd < 0) {
			return;
		}
		int r = File.posix_close(fd);
		fd = -1;
		if (r < 0) {
			throw new IOException("close failed");
		}
	}

	private long lseek(long offset, int whence) throws IOException {
		long pos = posix_lseek(fd, offset, whence);
		if (pos < 0) {
			throw new IOException("seek failed");
		}
		return pos;
	}

	/**
		Calls C read. Returns the count read, 0 at the end of the file, or a negative value on error.*/
	private static native int posix_read(int fd, byte[] b, int off, int len);

	/**
		Calls C write. Returns the count written or a negative value on error.*/
	private static native int posix_write(int fd, byte[] b, int off, int len);

	/**
		Calls C lseek. Returns the new position or a negative value on error.*/
	private static native long posix_lseek(int fd, long offset, int whence);

	/**
		Calls C ftruncate. Returns 0, or a negative value on error.*/
	private static native int posix_ftruncate(int fd, long length);
}
