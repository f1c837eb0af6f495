package java.io;

/**
 * Reads try to avoid blocking. Once some bytes are buffered, the underlying stream is read only if
 * it reports data available, so a read may return fewer bytes than asked.
 */
public class BufferedInputStream extends FilterInputStream {
    protected byte[] buf;
    protected int count;
    protected int marklimit;
    protected int markpos = -1;
    protected int pos;
    private final byte[] tmpbuf = new byte[1]; // used to implement read()

    public BufferedInputStream(InputStream in) {
        this(in, 1024);
    }

    public BufferedInputStream(InputStream in, int size) {
        super(in);
        buf = new byte[size];
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        boolean canBlock;
        int available, count2Read, read;
        // tmpbuf doubles as the lock for every method, so read() can hold it while calling this
        // method.
        synchronized(tmpbuf) { /* block if read() is active in other thread */
            /* First check if parameter are in bounds */
            if(offset < 0 || length < 0 ||
               (    offset + length ) > buffer.length)
                throw new IndexOutOfBoundsException();
            // buf is null only after close().
            if(buf == null)
                throw new IOException();

            /* Check if there is buffered data from last read */
            available = (count - pos);
            /*
             * If none of the data is buffered (i.e available == 0),
             * read commands can be issued that may block.
             */
            canBlock = (available == 0);

            if(available >= length) {
                /*
                 * If there is enough buffered data to satisfy the request,
                 * return it instead of reading from the underlying stream.
                 */
                System.arraycopy(buf, pos, buffer, offset, length);
                pos += length;
                return length;
            }

            /*
             * Copy the already buffered bytes to the user array.
             */
            System.arraycopy(buf, pos, buffer, offset, available);

            /*
             * count2Read is the number of bytes to be read in addition
             * to whatever is already in the buffer.
             */
            count2Read = length - available;

            if(count2Read > buf.length) {
                /*
                 * The request does not fit into the internal buffer:
                 * read directly into the user buffer.
                 */
                read = readIfAvailableOrBlockable(buffer,
                       offset + available, count2Read, canBlock);
                // -1 can only arrive when nothing was buffered. When bytes are buffered, the
                // non-blocking path turns end of stream into 0, so bytes already copied are never
                // dropped.
                if(-1 == read) {
                    return -1;
                }

                // Without a mark the buffer is simply emptied. With a mark, the directly read
                // bytes are copied in behind count so reset() can replay them; if they don't fit,
                // the mark is dropped.
                if(markpos == -1) {
                    pos = 0;
                    count = 0;
                } else if(read <= (buf.length - count)) {//data that can be buffered
                    System.arraycopy(buffer, offset + available,
                                buf, count, read);
                    count += read;
                    pos = count;
                } else {//data can not be buffered
                    pos = count = 0;
                    markpos = -1;
                }
                return available + read;
            }

            if(markpos == -1) {
                /*
                 * No mark: the internal buffer can be refilled from its start.
                 */
                read = readIfAvailableOrBlockable(buf, 0,
                       buf.length, canBlock);
                if(-1 == read) {
                    return -1;
                }
                // Surplus bytes stay buffered: pos records how many the caller took, and count how
                // many arrived.
                if(read > count2Read) {
                    System.arraycopy(buf, 0, buffer, offset + available, count2Read);
                    pos = count2Read;
                    count = read;
                    return length;
                }
                System.arraycopy(buf, 0, buffer, offset + available, read);
                pos = 0;
                count = 0;
                return available + read;
            }

            if(count + count2Read > buf.length) {
                /*
                 * Marked, but the missing bytes do not fit behind the
                 * buffered data: read into the user buffer.
                 */
                read = readIfAvailableOrBlockable(buffer, offset
                        + available, count2Read, canBlock);
                if(-1 == read) {
                    return -1;
                }

                if(read <= (buf.length - count)) {//data that can be buffered
                    System.arraycopy(buffer, offset + available,
                            buf, count, read);
                    count += read;
                    pos = count;
                } else {
                    pos = count = 0;
                    markpos = -1;
                }
                return available + read;
            }

            /*
             * Marked and the missing bytes fit behind the buffered data:
             * fetch them into the internal buffer after count.
             */
            read = readIfAvailableOrBlockable(buf, count,
                   buf.length - count, canBlock);
            if(-1 == read) {
                return -1;
            }
            if(read > count2Read) {
                System.arraycopy(buf, count, buffer, offset
                        + available, count2Read);
                pos = count + count2Read;
                count += read;
                return length;
            }
            System.arraycopy(buf, count, buffer, offset + available, read);
            count += read;
            pos = count;
            return available + read;
        }
    }

    /**
     * Returns 0 instead of blocking when blocking is not allowed and nothing is available. -1 is
     * returned only on the blocking path.
     */
    private int readIfAvailableOrBlockable(byte[] b, int off, int len,
                boolean allowBlocking) throws IOException {
        int read = 0;
        if(allowBlocking) {
                read = in.read(b, off, len);
        } else {
                if(in.available() != 0) {
                        read = in.read(b, off, len);
                        if(read==-1){read = 0;}
                }
        }

        return read;
    }

    public int read() throws IOException {
        synchronized(tmpbuf) {
            if (-1 == read(tmpbuf, 0, 1)) {
                return -1;
            }
            // The mask maps byte values to 0..255, so only end of stream gives -1.
            return tmpbuf[0] & 0xff;
        }
    }

    public int available() throws IOException {
        synchronized(tmpbuf) {
            return count - pos + in.available();
        }
    }

    public long skip(long amount) throws IOException {
        int input, skipCount;
        synchronized(tmpbuf) {
            // Skipping beyond what the buffer can hold after the current position invalidates the mark.
            if(markpos != -1 && amount > buf.length - pos) {
                markpos = -1;
            }
            /*
             * Calculate the amount of buffered bytes that can be skipped.
             */
            skipCount = count - pos;
            if(amount > skipCount) {
                if(markpos == -1) {
                    /*
                     * Not enough buffered bytes: drop the buffer and skip
                     * the rest in the underlying stream.
                     */
                    count = pos = 0;
                    // The result is the buffered bytes dropped plus what the underlying skip
                    // reports.
                    return skipCount + in.skip(amount - skipCount);
                }
                /*
                 * A mark is set, so the skipped bytes are kept in the buffer.
                 */
                input = 0;
                if(in.available() != 0) {
                        // Reads only what is available, so the result may be less than amount.
                        input = in.read(buf, count, (int)amount - skipCount);
                }
                count += input;
                pos = count;
                return skipCount + input;
            }
            pos += amount;
            return amount;
        }
    }

    public void close() throws IOException {
        synchronized (tmpbuf) {
            buf = null;
            super.close();
        }
    }

    public boolean markSupported() {
        return true;
    }

    public void mark(int readlimit) {
        synchronized (tmpbuf) {
            int free;
            byte[] nBuf;
            marklimit = readlimit;
            // The buffer is compacted or enlarged only when fewer than readlimit bytes fit after
            // pos. Example: with length 1024, pos 900, count 1000 and readlimit 200, the 100
            // unread bytes move to index 0 of a new 1024-byte array, and the mark becomes 0.
            if (buf.length - pos < readlimit) {
                /* length of the data to keep */
                free = count - pos;
                nBuf = new byte[Math.max(buf.length, readlimit)];
                System.arraycopy(buf, pos, nBuf, 0, free);
                buf = nBuf;
                pos = 0;
                count = free;
            }
            //Saving 'pos' as the mark point, since 'reset()' will rollback to this value
            markpos = pos;
        }
    }

    public void reset() throws IOException {
        synchronized (tmpbuf) {
            // reset() without a prior mark, or after the mark was dropped, throws.
            if (markpos == -1) {
                throw new IOException();
            }
            pos = markpos;
        }
    }
}
