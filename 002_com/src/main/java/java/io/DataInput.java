/*
 * Declares reads of primitives high byte first, of byte runs and of modified UTF-8 strings; a
 * reader must call them in the same order the fields were written with DataOutput.
 */
package java.io;

/**
 * Reads primitive values and modified UTF-8 strings from a binary stream, high byte first.
 */
public interface DataInput {
	public void readFully(byte[] b) throws IOException;

	public void readFully(byte[] b, int off, int len) throws IOException;

	public int skipBytes(int n) throws IOException;

	public boolean readBoolean() throws IOException;

	public byte readByte() throws IOException;

	public int readUnsignedByte() throws IOException;

	public short readShort() throws IOException;

	/**
	 * Gives 0 to 65535, so a 2-byte length never reads as negative.
	 */
	public int readUnsignedShort() throws IOException;

	public char readChar() throws IOException;

	public int readInt() throws IOException;

	public long readLong() throws IOException;

	public String readLine() throws IOException;

	public String readUTF() throws IOException;
}
