package java.io;

/** A wrapper for an OutputStream that allows primitive values to be
  written.
  */
public class DataOutputStream extends FilterOutputStream implements DataOutput {
    
	/** Size used to copy a String to an outputstream */
    private static final int BUFLEN = 200;
	
    /**
      The number of bytes written out so far.
      */
    protected int written;

    public DataOutputStream(OutputStream out) {
      super(out);
    }
    
    public final void writeLong(long v) throws IOException {
        byte[] b = new byte[8];
        
        // High byte first. The unsigned shift and the byte cast keep just 8 bits per slot.
        b[0] = (byte) (v >>> 56);
        b[1] = (byte) (v >>> 48);
        b[2] = (byte) (v >>> 40);
        b[3] = (byte) (v >>> 32);
        b[4] = (byte) (v >>> 24);
        b[5] = (byte) (v >>> 16);
        b[6] = (byte) (v >>> 8);
        b[7] = (byte) v;
        write(b, 0, 8);
    }
    
    public final void writeInt(int v) throws IOException {
        byte[] b = new byte[4];
        b[0] = (byte) (v >>> 24);
        b[1] = (byte) (v >>> 16);
        b[2] = (byte) (v >>> 8);
        b[3] = (byte) v;
        write(b, 0, 4);
    }
    
    /**
     * Only the low 16 bits of v are written. 0x12345 writes 23 45.
     */
    public final void writeShort(int v) throws IOException {
        byte[] b = new byte[2];
        b[0] = (byte) (v >>> 8);
        b[1] = (byte) v;
        write(b, 0, 2);
    }
    
  public final void writeChar(int v) throws IOException {
    writeShort(v);
  }

  public final void writeByte(int v) throws IOException {
    write(v);
  }
    
   /**
      Writes all the byte array starting from off and of length len
      
      called by the output streams
      */
   public void write(byte b[], int off, int len) throws IOException {
        out.write(b, off, len);
		calcCounter(len);
    }
 
	 /**
      Writes a byte to underlying stream
      and counts it in the written variable */
   public void write(int b) throws IOException {
        out.write(b);
        calcCounter(1);
    }

   private final void calcCounter(int n) {
	   // written saturates at Integer.MAX_VALUE instead of wrapping negative. Comparing against
	   // MAX_VALUE - written avoids computing a sum that could overflow.
	   if( Integer.MAX_VALUE - written <= n){
		   written = Integer.MAX_VALUE;
	   } else {
		   written += n;
	   }
   }
    
  public final void writeBoolean(boolean v) throws IOException {
    // Writes to out directly, so the counter is bumped here.
    out.write(v?1:0);
    calcCounter(1);
  }
    
  /**
    writes a String less the high order byte of each char
  */
  public final void writeBytes(String s) throws IOException {
    byte[] b = new byte[BUFLEN];
    int bi=0;
    for(int i=0; i<s.length(); i++) {
		b[bi] = (byte) s.charAt(i);
	    if(++bi == BUFLEN) {
			write(b, 0, bi);
			bi = 0;
		}
	}
	if(bi != 0) 
		write(b, 0, bi);
  }
	
  public final void writeChars(String s) throws IOException {
    byte[] b = new byte[BUFLEN];
	int bi=0;
	for(int i=0; i<s.length(); i++) {
		char c = s.charAt(i);
		b[bi++] = (byte) (( c>>8) & 0xff);
		b[bi++] = (byte) (c & 0xff);
		// BUFLEN is even and each char adds 2 bytes, so bi reaches BUFLEN exactly and never passes
		// it.
		if(bi ==BUFLEN) {
			write(b, 0, bi);
			bi=0;
		}
	}
	if(bi != 0) 
	  write(b, 0, bi);
  }
    
  public final void writeUTF(String s) throws IOException {
  	int utflen = 0;
    int slen = s.length();
	for( int i=0; i<slen; i++) {
     char c = s.charAt(i);
      // Chars 1..127 take one byte. U+0000 takes two bytes (C0 80), so no zero byte appears in the
      // output.
      if ((c >= 0x0001) && (c <= 0x007F)) {
        utflen++; /*onebyte*/
      } else if (((c >= 0x0080) && (c <= 0x07FF)) || (c == 0x0000)) {
        utflen +=2; /*twobyte*/
      } else if ((c >= 0x0800) && (c <= 0xFFFF)) {
        utflen += 3; /*three byte*/
      }

      // Checked during the counting pass, so a string that is too long fails before anything is
      // written, length prefix included.
      if (utflen > 65535)
        throw new UTFDataFormatException();
    }
	byte[] b = new byte[BUFLEN];
    // The length prefix goes out before the data and is counted in written.
    writeShort(utflen);
	int bi=0;
    for( int i=0; i<slen; i++) {
      char c = s.charAt(i);
      if ((c >= 0x0001) && (c <= 0x007F)) {
		b[bi++] = (byte) c;
	    } else if (((c >= 0x0080) && (c <= 0x07FF)) || (c == 0x0000)) {
		b[bi]   = (byte) (0xC0 | (0x1F & (c >> 6)));
	    b[bi+1] = (byte) (0x80 | (0x3F & c));
     	bi+=2;
	    } else if ((c >= 0x0800) && (c <= 0xFFFF)) {
		b[bi]   = (byte) (0xE0 | (0x0F & (c >> 12)));
	    b[bi+1] = (byte) (0x80 | (0x3F & (c >> 6)));
	    b[bi+2] = (byte) (0x80 | (0x3F & c));
     	bi+=3;
      } 
	  // Flushes when fewer than 3 free bytes remain, so the next char (at most 3 bytes) always
	  // fits.
	  if (bi + 3 > BUFLEN) {
	    write(b, 0, bi);
		bi=0;
	  } 
	}
	if(bi != 0) {
		write(b, 0, bi);
	} 
  }
	
  /**
	 Flush the stream.
	 */
  public void flush() throws IOException{
    out.flush();
  }	
}
