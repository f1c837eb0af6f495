package java.io;

/** ByteArrayOutputStream, an outputstream that you can reconvert to
  a byte array.
  */
public class ByteArrayOutputStream extends OutputStream {
    
    /**
      The current byte array buffer.
      */
    protected byte[] buf;

  /**
	  The buffer current position
	*/	
  private int pos;
  /**
    The number of valid bytes in the buffer.
    */
  protected int count;
    
    /**
      Constructs a new ByteArrayOutputStream with a default size of 0
      */
    public ByteArrayOutputStream() {
      buf = new byte[0];
    }
  
    /**
      Constructs a new ByteArrayOutputStream with a buffer size of size bytes.
      IllegalArgumentException if size negative. 
      */
    public ByteArrayOutputStream(int size) {
      if (size < 0) throw new IllegalArgumentException();
      buf = new byte[size];
    }
    
    /** Writes a byte to the the outputstream */
    public void write(int b) {
	    if(buf.length == pos){
		    // Grows by a quarter of the current length, or by 10 when that quarter is zero. For
		    // example, length 40 grows to 50 and length 0 grows to 10.
		    byte newBuf[] = new byte[buf.length + ( ( (buf.length>>2) == 0)? 10 : buf.length >>2)];
		    System.arraycopy(buf,0,newBuf,0,buf.length);
		    buf = newBuf;
	    }
	    buf[pos] = (byte) b;
	    pos++;
      // count only moves forward here. Only reset moves pos and count back.
      if (pos > count) {
		    count = pos;
      }
	  }
	  
	  /**
	    Writes n bytes of b to the stream, starting at the given offset. */
	  public void write(byte b[],int off,int len) {
      if (off < 0 || len < 0 || off+len > b.length)
		    throw new IndexOutOfBoundsException();
      if (buf.length < (pos + len)) {
		    // New length is pos + len plus a quarter of that, or plus 10 when the quarter is zero.
		    // For example, pos 30 and len 10 give 50.
		    byte newBuf[] = new byte[pos + len + ((((pos + len) >>2) == 0)? 10 : (pos + len) >>2 )];	  
		    System.arraycopy(buf,0, newBuf, 0, buf.length);
		    buf = newBuf;
	    }  
	    System.arraycopy(b,off,buf,pos,len);
	    pos+=len;
	    if(pos > count) 
		    count = pos;	  
    }
    
    /**
      Converts the underlying buffer to a byte array of correct size.
      */
    public byte[] toByteArray() {
      // Copies only the first count bytes, so the caller gets a new array exactly as long as the
      // data.
      byte[] tmpBuf = new byte[count];
      System.arraycopy(buf, 0, tmpBuf, 0, count);
      return tmpBuf;
    }
  
    /**
      Resets the stream.
      */
    public void reset() {
      pos = 0;
      count =0;
    }
  
  /**
	 Closes the stream.	  
	 */
  public void close()throws IOException{
  }

    /**
      Converts the stream to a String
      */
    public String toString() { 
      // Decodes the bytes with the platform default charset.
      return new String(buf, 0, count);
    }
    
    /**
      Size of the stream(same as the count variable).
      */
    public int size() {
      return count;
    }
}
