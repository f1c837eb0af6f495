/*
 * An input stream that passes reads through to a RandomAccessFile opened in "r" mode. available
 * and skip are worked out from the file's length and its current pointer.
 */
package java.io;

public class FileInputStream extends InputStream
{
    private final RandomAccessFile raf_;

    public FileInputStream(String path) throws FileNotFoundException {
    	raf_ = new RandomAccessFile(path, "r");
    }
    public FileInputStream(File path) throws FileNotFoundException {
    	raf_=new RandomAccessFile(path.getPath(), "r");
    }
    
    FileInputStream(RandomAccessFile raf)
    {
    	this.raf_ = raf;
    }

    public int read() throws IOException {
    	return raf_.read();
    }
    public int read(byte[] b) throws IOException {
    	return raf_.read(b);
    }
    public int read(byte[] b,int off,int len) throws IOException {
    	return raf_.read(b,off,len);
    }
    
    public int available() throws IOException {
		// This is the number of bytes between the current pointer and the end of the file.
		return (int)(raf_.length() - raf_.getFilePointer() );
	}

	public long skip(long skipAmount) throws IOException {
		long fcurpos= raf_.getFilePointer();
		long flength= raf_.length();
		if (skipAmount > 0 && 
			fcurpos < flength) 
		{
			// A skip past the end is clamped: with length 100 and the pointer at 90, skipping 20
			// seeks to 100 and returns 10. A skip of zero or less, or one made at the end, returns
			// 0.
			if( ( fcurpos + skipAmount )>= flength) {
				raf_.seek(flength);
				return flength - fcurpos;
			}else{
				raf_.seek( fcurpos + skipAmount );
				return skipAmount;
			}
		}
		return 0;
	}
    
    public void close() throws IOException {
    	raf_.close();
    }
}
