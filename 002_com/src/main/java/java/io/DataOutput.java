/*
 * Declares writes of primitives high byte first, of byte runs and of modified UTF-8 strings;
 * DataInput reads them back when its calls follow the same order.
 */
package java.io;

/**
 * Writes primitive values and modified UTF-8 strings to a binary stream, high byte first.
 */
public interface DataOutput {
	public void write(int b) throws IOException;

	public void write(byte[] b) throws IOException;

	public void write(byte[] b, int off, int len) throws IOException;

	public void writeBoolean(boolean v) throws IOException;

	public void writeByte(int v) throws IOException;

	/**
	 * Only the low 16 bits of v are written.
	 */
	public void writeShort(int v) throws IOException;

	public void writeChar(int v) throws IOException;

	public void writeInt(int v) throws IOException;

	public void writeLong(long v) throws IOException;

	public void writeBytes(String s) throws IOException;

	public void writeChars(String s) throws IOException;

	public void writeUTF(String s) throws IOException;
}
