package java.io;

/**
 * No method is synchronized.
 */
public class ByteArrayInputStream extends InputStream {
    /**
     * The array providing data for this {@code ByteArrayInputStream}.
     */
    protected byte[] buf;

    /**
     * The index one greater than the last readable byte in the array.
     */
    protected int count;

    /**
     * The current position in the byte array.
     */
    protected int pos;

    /**
     * Constructs a new {@code ByteArrayInputStream} on the byte array {@code
     * buf}. The read position is set to (zero-based) {@code 0}.
     *
     * @param buf the byte array to stream over.
     */
    public ByteArrayInputStream(byte[] buf) {
        this.buf = buf;
        this.pos = 0;
        // A null buf throws NullPointerException here.
        this.count = buf.length;
    }

    /**
     * Constructs a new {@code ByteArrayInputStream} on the byte array {@code
     * buf} with a specific {@code offset} and a given {@code length}. Note that
     * the {@code length} is the maximum number of bytes taken from the stream,
     * not the position in the array at which to stop.
     *
     * @param buf    the byte array to stream over.
     * @param offset the (zero-based) index in the buffer to start reading data
     *               from.
     * @param length the maximum number of bytes to be streamed from the byte
     *               array.
     */
    public ByteArrayInputStream(byte[] buf, int offset, int length) {
        this.buf = buf;
        pos = offset;
        int offsetPlusLength = offset + length;
        // count is capped at the array end. With buf length 10, offset 4 and length 20, count is
        // 10, so six bytes are readable.
        count = buf.length < offsetPlusLength ? buf.length : offsetPlusLength;
    }

    /**
     * Reads a single byte from the source byte array and returns it as an
     * integer in the range from 0 to 255. Returns -1 if the end of the source
     * array has been reached.
     *
     * @return the byte read or -1 if the end of this stream has been reached.
     */
    public int read() {
        // The mask maps bytes to 0..255, keeping -1 for end of stream.
        return pos < count ? 0xFF & buf[pos++] : -1;
    }

    /**
     * Reads at most {@code len} bytes from this stream and stores them in
     * the byte array {@code b} starting at {@code offset}.
     *
     * @param b      the byte array in which to store the bytes read.
     * @param offset the initial position in {@code b} to store the bytes read
     *               from this stream.
     * @param len    the maximum number of bytes to store in {@code b}.
     * @return the number of bytes actually read or -1 if the end of the stream
     *         has been reached.
     */
    public int read(byte[] b, int offset, int len) {
        // Are the parameters correct?
        if ((offset >= 0) && (len >= 0) && (offset + len <= b.length)) {
            // Did they request any bytes at all?
            if (len == 0) {
                // A zero-length request returns 0 even at end of stream.
                return 0;
            }
            // Determine how many bytes we can actually read
            int lengthToRead = count - pos;
            if (lengthToRead == 0) {
                // We are at the end of the stream
                return -1;
            }
            // How many bytes do we finally put into b?
            if (len > lengthToRead) {
                // A short read returns only the remaining bytes. -1 comes only when none remain.
                len = lengthToRead;
            }
            System.arraycopy(buf, pos, b, offset, len);
            pos += len;
            return len;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Returns the number of bytes that are available before this stream will
     * block.
     *
     * @return the number of available bytes.
     */
    public int available() {
        // Everything is in memory, so this is simply the number of bytes left.
        return count - pos;
    }

    /**
     * Skips {@code n} bytes in the source byte array.
     *
     * @param n the number of bytes to be skipped.
     * @return the number of bytes actually skipped.
     */
    public long skip(long n) {
        int actualSkip = count - pos;
        // The skip is cut at count, so skipping past the end returns only the bytes that were
        // left.
        if (n < actualSkip) {
            actualSkip = (int) n;
        }
        pos += actualSkip;
        return actualSkip;
    }
}
