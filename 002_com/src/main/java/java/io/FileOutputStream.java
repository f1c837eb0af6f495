/*
 * An output stream that writes through a RandomAccessFile in "rw" mode. The path constructors
 * truncate the file to zero length, while the package constructor wraps an existing file as it is.
 */
package java.io;

public class FileOutputStream extends OutputStream
{
    
    private final RandomAccessFile raf_;

    public FileOutputStream(String path) throws FileNotFoundException {
    	raf_=new RandomAccessFile(path, "rw");
        try {
            // A failed truncation is rethrown as FileNotFoundException, the only checked exception
            // the constructor declares.
            raf_.setLength(0);
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }
    public FileOutputStream(File path) throws FileNotFoundException {
		this(path.getPath());
    }
    
    FileOutputStream(RandomAccessFile raf) {
    	this.raf_ = raf;
    }
    
    public void write(int b) throws IOException {
    	raf_.write(b);
    }
    public void write(byte[] b, int off, int len) throws IOException {
    	raf_.write(b, off, len);
    }
    public void write(byte[] b) throws IOException {
    	raf_.write(b);
    }
    public void close() throws IOException { raf_.close(); }
}
