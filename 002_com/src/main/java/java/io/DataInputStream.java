/*
 * Reads big-endian primitive values and modified UTF-8 strings from the wrapped InputStream. The
 * fixed-width readers fill a shared 8-byte scratch array through readFully while holding a lock on
 * that array, then join the bytes with shifts. The single-byte readers call the stream's read
 * directly and turn -1 into EOFException. readUTF takes a two-byte byte count, then decodes
 * through a 200-byte chunk buffer that it refills as needed. readLine may replace the wrapped
 * stream with a PushbackInputStream so it can give back the byte that follows '\r'.
 */
package java.io;

/** A wrapper for InputStreams that allows primitive values to be
  read.
  */
public class DataInputStream extends FilterInputStream implements DataInput {
    
    private static final int BUFLEN = 200;
    /**
     * Shared by every fixed-width reader, so each fill and its decoding happen under a lock on
     * this array; otherwise two threads could overwrite each other's bytes before they are
     * combined.
     */
    private final byte[] pvtbuff = new byte[8];

    public DataInputStream(InputStream in) {
      super(in);
    }
    
    public final long readLong() throws IOException {
      long r;
      synchronized (pvtbuff) {
        byte[] b = pvtbuff;
        readFully(b, 0, 8);   
        // Only b[0] keeps its sign, because its sign-extended bits are shifted out past bit 63;
        // the other bytes are masked with 255, since an unmasked 0xFF would sign-extend and set
        // every higher bit.
        r = ( ((long) b[0] << 56) |
          ((long) (b[1] & 255) << 48) |
          ((long) (b[2] & 255) << 40) |
          ((long) (b[3] & 255) << 32) |
          ((long) (b[4] & 255) << 24) |
          ((long) (b[5] & 255) << 16) |
          ((long) (b[6] & 255) << 8) |
          ((long) (b[7] & 255)));
      }
      return r;
    }
    
    public final int readInt() throws IOException {
      int r;
      synchronized (pvtbuff) {
        byte[] b = pvtbuff;
        readFully(b, 0, 4);
        r = ( (b[0] << 24) |
          ((b[1] & 255) << 16) |
          ((b[2] & 255) << 8) |
          ((b[3] & 255)));
      }
      return r;
    
    }
    
    public final short readShort() throws IOException {
      short r;
      synchronized (pvtbuff) {
        byte[] b = pvtbuff;
        readFully(b, 0, 2);   
        // The cast keeps the sign carried by b[0], so bytes FF FE give -2.
        r = (short) ((b[0] << 8) | (b[1] & 255));
      }
      return r;
    }
    
    public final int readUnsignedShort() throws IOException {
      int r;
      synchronized (pvtbuff) {
        byte[] b = pvtbuff;
        readFully(b, 0, 2);   
        // Both bytes are masked, so FF FE gives 65534 rather than -2.
        r = ((b[0] & 255) << 8) | (b[1] & 255);
      }
      return r;
	}
    
    public final char readChar() throws IOException {
        return (char) readShort();
    }
	
	public final byte readByte() throws IOException {
        int b;
        
        if (-1 == (b = in.read()))
            throw new EOFException();
        return (byte) b;
    }
    
    public final int readUnsignedByte() throws IOException {
        int b;
        
        if (-1 == (b = in.read()))
            throw new EOFException();
        return b;
    }
    
    public final boolean readBoolean() throws IOException {
        int b;
        
        if (-1 == (b = in.read()))
            throw new EOFException();
        return b != 0;
    }
    
    public final void readFully(byte[] b) throws IOException {
        readFully(b, 0, b.length);
    }
    
    public final void readFully(byte[] b, int off, int len) throws IOException {
        // Reads repeat until len bytes are in. End of stream (-1) before that is reported as
        // EOFException.
        int got = 0;
        while (got < len) {
            // A read may return fewer bytes than asked for, so the loop keeps asking for only the
            // remainder at the advancing offset.
            int n = in.read(b, off + got, len - got);
            if (n < 0)
                throw new EOFException();
            got += n;
        }
    }
    
    /* reads a modified UTF-8 string preceded by its two-byte length */
    public final String readUTF() throws IOException {
        // This is a count of encoded bytes, not of characters.
        int utflen = readUnsignedShort();
        byte[] buf = new byte[BUFLEN];
        int utflen_c; /*bytes of the string decoded so far*/
        StringBuilder buf_c = new StringBuilder();
        
        // Starting at BUFLEN forces a fill on the first pass.
        int bufoff = BUFLEN;
        int bufskip = 0; /*bytes of the string read into buf so far*/
        for( utflen_c = 0; utflen_c != utflen;){
            if(bufoff == BUFLEN){
                // Each fill reads no more than what is left of the string, so no bytes after it
                // are consumed; for example, 450 bytes arrive as fills of 200, 200 and 50.
                int leftover = utflen - bufskip;
                int n = (leftover > BUFLEN)? BUFLEN : leftover;
                readFully(buf, 0, n);
                bufskip += n;
                bufoff = 0;
            }

            // Each byte sign-extends into c, so the tests rely only on masks of the high bits.
            int c = buf[bufoff];
            if ((c & 0x80) == 0) { /* onebyte*/
                buf_c.append((char)c);
                bufoff++;
                utflen_c++;
            } else if( ((c & 0xe0) == 0xc0)) {/*twobyte*/
                int c1;
                // If the lead byte is the last one in the chunk, its continuation byte is the
                // first byte of the next fill; an early end here means the declared length was
                // wrong, so it becomes UTFDataFormatException.
                if(bufoff + 1 == BUFLEN){
                    int leftover = utflen - bufskip;
                    int n = (leftover > BUFLEN)? BUFLEN : leftover;
                    try{
                        readFully(buf, 0, n );
                    }catch(EOFException e){
                        throw new UTFDataFormatException(e.toString());
                    }
                    bufskip += n;
                    c1 = buf[0];
                    bufoff = 1;
                } else {
                    c1 = buf[bufoff+1];
                    bufoff += 2;
                }
                if ((c1 & 0xc0) != 0x80)
                    throw new UTFDataFormatException();
                // For example, C3 A9 gives (3 << 6) | 0x29 = 0xE9.
                buf_c.append ( (char) (((c & 0x1F) << 6) | (c1 & 0x3F)));
                utflen_c += 2;
            } else if ((c & 0xf0) == 0xe0){ /*threebyte*/
                int c1, c2;

                // A lead byte at the last position puts both continuation bytes in the next fill;
                // at the second-to-last position only c2 comes from the next fill.
                if(bufoff + 1 == BUFLEN){       
                    int leftover = utflen - bufskip;
                    int n = (leftover > BUFLEN)? BUFLEN : leftover;
                    try{
                        readFully(buf, 0, n);
                    }catch(EOFException e){
                        throw new UTFDataFormatException(e.toString());
                    }
                    bufskip += n;
                    c1 = buf[0];
                    c2 = buf[1];
                    bufoff = 2;
                } else {
                    c1 = buf[bufoff+1];
                    if( bufoff + 2 == BUFLEN){
                        int leftover = utflen - bufskip;
                        int n = (leftover > BUFLEN)? BUFLEN : leftover;
                        try{
                            readFully(buf, 0, n);
                        }catch(EOFException e){
                            throw new UTFDataFormatException(e.toString());
                        }
                        bufskip += n;
                        c2 = buf[0];
                        bufoff = 1;
                    }else{
                        c2 = buf[bufoff + 2];
                        bufoff += 3;
                    }
                }
                if ((c1 & 0xc0) != 0x80 || (c2 & 0xc0) != 0x80)
                    throw new UTFDataFormatException();
                // For example, E2 82 AC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
                buf_c.append((char) (((c & 0xF) << 12) | ((c1 & 0x3F) << 6) |
                        ((c2 & 0x3F))));
                utflen_c += 3;
            } else {
                // Stray continuation bytes (10xxxxxx) and leads of 1111xxxx are rejected.
                throw new UTFDataFormatException();
            }
        }
        return buf_c.toString();
	}
    
    /** reads a string in UTF format with the first two bytes denoting
      the length*/
    public static final String readUTF(DataInput dataInput) throws IOException {
        return dataInput.readUTF();
	}
	
/** Reads a line terminated by '\n', '\r' or "\r\n". Returns null at end of stream.*/
    public final String readLine() throws IOException {
        StringBuilder sb = new StringBuilder();
        int b;
        // null is returned only when the stream is already at its end; an empty line gives "".
        if( -1 == (b = read()))
            return null;
        loop: for(;;){
            switch(b){
              case -1:
              case '\n':
                break loop;

              case '\r':
                // After '\r', the next byte is peeked so that "\r\n" counts as one terminator; any
                // other byte is given back by reset or unread, and a -1 is not pushed back.
                if( in.markSupported() ) {
                    in.mark(1);
                    if (read() != '\n')
                        in.reset();
                }else{
                    if(!(in instanceof PushbackInputStream))
                        in = new PushbackInputStream( in );
                    if(( b = read()) != '\n' && b != -1)
                        ((PushbackInputStream) in).unread(b);
				}
				break loop;
			  default:
                // Each byte becomes a char from 0 to 255 with no decoding.
                sb.append((char) b);
                b = read();
                break;
            }
		}
		return sb.toString();
	}	
    
    public final int skipBytes(int n) throws IOException {
		// The count comes from the wrapped stream's skip and may be smaller than n.
		return (int) in.skip(n);
	}
}
