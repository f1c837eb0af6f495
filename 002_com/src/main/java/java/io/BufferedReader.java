/*
 * Buffers characters from another Reader in a circular array. rdindex is the next character to
 * hand out and wrindex the next slot to fill; one slot is always left empty so that equal indexes
 * mean an empty buffer. Every read path goes through xRead or xFillBuffer, which fills at most up
 * to the array end per call and keeps clear of a set mark unless there is no other room. mark may
 * grow and unwrap the array, and reset moves rdindex back to it. Public operations lock on a
 * private object and throw IOException after close.
 */
package java.io;

public class BufferedReader extends Reader {

    /**
     * Null once close has run; xCheckClosed uses this as the closed flag.
     */
    private Reader in;

    // circular buffer
    private char[] buff;
    // The following markers are always in range
    // [0..(buff.length-1)].
    private int rdindex = 0; // pointer to the next character to read
    /**
     * Equal to rdindex when the buffer is empty; fills never let it catch up to rdindex from
     * behind.
     */
    private int wrindex = 0; // pointer to the next character to read from the stream

    // if markIndex < 0 then no mark is set
    private int markIndex = -1;

    /**
     * Usable capacity is one less, because of the spare slot.
     */
    private final static int DEFAULT_BUFFER_SIZE = 256;

    private static final int InvalidMark = -1;

    /**
     * Reader gets a fresh private Object as its lock, so synchronized(lock) here never contends
     * with a lock a caller takes on this reader itself.
     */
    public BufferedReader(Reader in) {
        super(new Object());
        if (in == null) {
            throw new NullPointerException();
        }
        this.in = in;
        buff = new char[DEFAULT_BUFFER_SIZE];
    }

    public BufferedReader(Reader in, int size) {
        super(new Object());
        if (in == null) {
            throw new NullPointerException();
        }
        this.in = in;
        if (size <= 0) {
            throw new IllegalArgumentException();
        }
        buff = new char[size];
    }

    /**
     * in is nulled in the finally block, so the reader counts as closed even if the wrapped close
     * throws; a second close does nothing.
     */
    public void close() throws IOException {
        synchronized (lock) {
            if (in != null) {
                try {
                    in.close();
                } finally {
                    in = null;
                }
            }
        }
    }

    public boolean markSupported() {
        return true;
    }

    /**
     * A limit below the array length just records rdindex. Otherwise the used part is copied in
     * order into an array of readAheadLimit + 1 slots, so that many characters fit after the mark.
     */
    public void mark(int readAheadLimit) throws IOException {
        synchronized (lock) {
            xCheckClosed();
            if (readAheadLimit < 0) {
                throw new IllegalArgumentException();
            }

            if (readAheadLimit >= buff.length) {
                char newbuff[] = new char[readAheadLimit + 1];
                int curUseSize = xGetUseSize();
                if (curUseSize > 0) {
                    // Example: length 8, rdindex 6, wrindex 2, four used; the first copy moves
                    // buff[6..7] to new[0..1], the second buff[0..1] to new[2..3], giving rdindex
                    // 0 and wrindex 4.
                    int len = buff.length - rdindex;
                    if (len > curUseSize) {
                        len = curUseSize;
                    }
                    System.arraycopy(buff, rdindex, newbuff, 0, len);
                    len = curUseSize - len;
                    if (len != 0) {
                        System.arraycopy(buff, 0, newbuff, curUseSize - len, len);
                    }
                }
                buff = newbuff;
                rdindex = 0;
                wrindex = curUseSize;
            }

            // This mark stays valid only until xFillBuffer runs out of room before it and drops
            // it.
            markIndex = rdindex;
        }
    }

    /**
     * Moves back to the mark without clearing it, so reset can be repeated.
     */
    public void reset() throws IOException {
        synchronized (lock) {
            xCheckClosed();
            if (!xIsMarked()) {
                throw new IOException();
            }

            rdindex = markIndex;
        }
    }

    // BufferedReader is ready when the internal buffer is not empty
    // or the underlying reader is ready.
    public boolean ready() throws IOException {
        synchronized (lock) {
            xCheckClosed();
            int useSize = xGetUseSize();
            if (useSize != 0) {
                return true;
            }
            // Buffer empty, so the answer depends on the wrapped reader.
            return in.ready();
        }
    }

    public int read() throws IOException {
        synchronized (lock) {
            xCheckClosed();
            return xRead();
        }
    }

    /**
     * Copies buffered characters, refilling when empty, and stops at len, at end of stream, or
     * once ready() is false, so it waits on the wrapped reader only for a fill while the buffer is
     * empty.
     */
    public int read(char cbuf[], int off, int len) throws IOException {
        // parameter check.
        if (off < 0 || len < 0 || off + len > cbuf.length) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return 0;
        }
        synchronized (lock) {
            // check if stream is closed.
            xCheckClosed();
            int cnt = 0;
            try {
                while (true) {
                   if (cnt >= len) {
                        break;
                   }
                   // At end of stream returns -1 only if nothing was copied in this call,
                   // otherwise the partial count.
                   if (xGetUseSize() == 0 && !xFillBuffer()) {
                        if (cnt == 0) {
                            // end of stream
                            cnt = -1;
                        }
                        break;
                   }
                   int useSize = xGetUseSize();
                   // Caps the copy at what the caller still wants.
                   if (cnt + useSize > len) {
                        useSize = len - cnt;
                   }
                   // the used part may wrap around the end of buff
                   int blk = buff.length - rdindex;
                   if (useSize < blk) {
                        blk = useSize;
                   }
                   System.arraycopy(buff, rdindex, cbuf, off + cnt, blk);
                   xIncRDIndex(blk);
                   cnt += blk;
                   useSize -= blk;
                   // Example: length 8, rdindex 6, four used; blk 2 copies slots 6 and 7, rdindex
                   // wraps to 0, and the remaining 2 come from slots 0 and 1.
                   if (useSize != 0) {
                   		System.arraycopy(buff, rdindex, cbuf, off + cnt, useSize);
                        xIncRDIndex(useSize);
                        cnt += useSize;
                   }
                   // ready() re-enters the same lock, which Java monitors allow.
                   if (!ready()) {
                        break;
                   }
                }
            } catch (IOException e) {
                // An error after some characters were copied is swallowed and the count returned,
                // so those characters reach the caller.
                if (cnt == 0) {
                    throw e;
                }
            }
            return cnt;
        }
    }

    /**
     * Accepts \n, \r\n or a lone \r as the line end and returns the line without it.
     */
    public String readLine() throws IOException {
        synchronized (lock) {
            xCheckClosed();
            int ch;
            int cnt = 0;
            // eolCheckLevel
            // 0: no line terminator seen
            // 1: CR seen
            // 2: end of line
            int eolCheckLevel = 0;
            StringBuilder buffer = new StringBuilder();
            while (true) {
                ch = xRead();
            	if(ch == -1){//end of the stream
            		break;
            	}

                if (ch == (int)'\n') {
                    eolCheckLevel = 2;
                    break;
                }
                if (ch == (int)'\r' && eolCheckLevel == 0) {
                    eolCheckLevel = 1;
                    continue;
                }
                // For "\r\r" the second \r is pushed back, so the first call returns "" and the
                // next line starts at that \r.
                if (eolCheckLevel > 0) {
                    // CR not followed by LF: push the character back
                    xUnrollChar(ch);
                    eolCheckLevel = 2;
                    break;
                }
                buffer.append((char)ch);
                cnt++;
            }
            // Null only at end of stream with nothing read; an empty line, or a lone \r just
            // before end of stream, returns "".
            if (cnt == 0 && eolCheckLevel == 0){
                return null;
            }
            return buffer.toString();
        }
    }

    /**
     * Returns the number actually skipped, which is less than n only at end of stream.
     */
    public long skip(long n) throws IOException {
        // parameter check.
        if (n < 0) {
            throw new IllegalArgumentException();
        }
        long cnt = n;
        synchronized (lock) {
            xCheckClosed();
            while (cnt != 0) {
                int useSize = xGetUseSize();
                if (useSize == 0) {
                    if (!xFillBuffer()) {
                        // end of stream.
                        break;
                    }
                    useSize = xGetUseSize();
                }

                // The cast is reached only when cnt fits in useSize, so it cannot overflow.
                if (cnt <= useSize) {
                    useSize = (int)cnt;
                }
                cnt -= useSize;
                xIncRDIndex(useSize);
            }
            return n - cnt;
        }
    }

    private boolean xIsMarked() {
        return markIndex >= 0;
    }

    private int xRead() throws IOException {
        while (true) {
            int useSize = xGetUseSize();
            if (useSize != 0) {
            	 char r = buff[rdindex];
            	 xIncRDIndex(1);
                return r;
            }

            if (!xFillBuffer()) {
                return -1;
            }
        }
    }

    /**
     * Free slots from wrindex around to rdindex, minus the spare one. Example: length 8, rdindex
     * 3, wrindex 5 gives 3 - 5 + 8 - 1 = 5; an empty buffer gives 7.
     */
    private int xGetFreeSize() {
        int free = (rdindex - wrindex);
        if (free <= 0) {
            free += buff.length;
        }
        // decrement length by 1 so that the rd and wr index
        // never matched.
		return free-1;
    }

    // free size up to the mark, or xGetFreeSize() if no mark is set.
    private int xGetFreeSizeWithoutErasingAMark() {
        if (!xIsMarked()) {
            return xGetFreeSize();
        }
        // Measured to markIndex instead of rdindex, so a fill does not overwrite characters that
        // reset would return to.
        int free = (markIndex - wrindex);
        if (free <= 0) {
            free += buff.length;
        }
        return free-1;
    }

    /**
     * Example: length 8, rdindex 6, wrindex 2 gives 2 - 6 + 8 = 4 used.
     */
    private int xGetUseSize() {
        int u = wrindex - rdindex;
        if (u < 0) {
            u += buff.length;
        }
        return u;
    }

    /**
     * Wraps with modulo; callers pass at most the used size, so rdindex never passes wrindex.
     */
    private void xIncRDIndex(int d) {
        rdindex += d;
        rdindex %= buff.length;
    }

    private void xIncWRIndex(int d) {
        wrindex += d;
        wrindex %= buff.length;
    }

    /**
     * Steps rdindex back one and stores ch there; readLine only unrolls the character it just
     * read, so this restores that same slot.
     */
    private void xUnrollChar(int ch) {
        rdindex--;
        if (rdindex < 0) {
            rdindex += buff.length;
        }
        buff[rdindex] = (char) ch;
    }

    private void xCheckClosed() throws IOException {
        if (in == null) {
            throw new IOException("stream closed.");
        }
    }

    /**
     * Returns false only at end of stream; otherwise advances wrindex by the count read.
     */
    private boolean xFillBuffer() throws IOException {
        // Calculate the size that the stream can be read
        int free = xGetFreeSizeWithoutErasingAMark();

        // Example: length 8, markIndex 2, wrindex 1 leaves no room before the mark, so the mark is
        // dropped and the space before rdindex is used.
        if (free == 0) {
            // the mark would be overwritten, so drop it
            markIndex = InvalidMark;
            free = xGetFreeSize();
        }
        // Check the size that we can read
        int len = buff.length - wrindex;
        if (len > free) {
            len = free;
        }

        int n = in.read(buff, wrindex, len);
        if (n == -1) {//end of the source stream
            return false;
        } else {
        	xIncWRIndex(n);
        	return true;
        }
    }
}
