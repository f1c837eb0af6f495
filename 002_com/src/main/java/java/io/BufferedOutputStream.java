package java.io;

public class BufferedOutputStream extends FilterOutputStream {
    protected byte[] buf;

    protected int count;

    private final byte[] tmpbuf = new byte[1]; // used to implement write()

    public BufferedOutputStream(OutputStream out) {
        this(out, 1024);
    }

    public BufferedOutputStream(OutputStream out, int size) {
        super(out);
        buf = new byte[size];
    }

    /**
     * Writes the buffered bytes and resets count, then flushes the underlying stream.
     */
    public void flush() throws IOException {
        synchronized(tmpbuf) {
              out.write(buf, 0, count);
              count = 0;
              super.flush();
        }
    }

    public void write(byte[] buffer, int off, int len) throws IOException {
        synchronized(tmpbuf) {
            if(off < 0 || len < 0 || off + len > buffer.length) {
                throw new IndexOutOfBoundsException();
            }
            int bufferLen = buf.length;

            //Write all the contents in stages
            while( len != 0 ) {
                //space is the number of byte positions empty in the internal buffer
                int space = bufferLen - count;
                //wslot is the minimum of both 'space' and 'len'
                int wslot = space <= len ? space : len;
                //Fill the internal buffer
                System.arraycopy(buffer, off, buf, count, wslot);
                //move the insertion point count to the right
                count += wslot;
                // The buffer is flushed the moment it fills, so every byte passes through buf.
                // Example: with size 1024, count 1000 and len 100, 24 bytes are copied, the buffer
                // is flushed, then 76 are copied.
                if(wslot == space) {
                    flush();
                }
                off += wslot;
                len -= wslot;
            }
        }
    }

    public void write(int oneByte) throws IOException {
        synchronized(tmpbuf) {
            tmpbuf[0] = (byte) oneByte;
            write(tmpbuf, 0, 1);
        }
    }
}
