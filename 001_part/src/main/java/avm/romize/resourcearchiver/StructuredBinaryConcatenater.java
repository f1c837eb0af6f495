/*
 * Builds a binary archive: a 4-byte entry count, a 4-byte start offset for each entry, then each
 * entry as a 2-byte name length, a slash, the UTF-8 name, a 4-byte data length and the data.
 * Entries are queued with add and written by output, and their streams are closed afterwards by
 * closeStreams. The output method allocates the shared copy buffer that each entry's output method
 * uses.
 */
package avm.romize.resourcearchiver;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class StructuredBinaryConcatenater
{
	private class Element
	{
		private byte[] rawname_;
		private InputStream is_;
		private int length_;

		public Element(String name, InputStream is, int length)
		{
			is_ = is;
			length_ = length;
			try {
				rawname_ = name.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}

		private static final int NAMELENGTH_FIELD_SIZE = 2;
		private static final int DATALENGTH_FIELD_SIZE = 4;

		public int calcOutputSize() {
			// For name "a" and 10 data bytes this gives 2+1+1+4+10 = 18; the extra 1 is the
			// leading slash.
			return NAMELENGTH_FIELD_SIZE + rawname_.length + 1 + DATALENGTH_FIELD_SIZE + length_;
		}

		public void output(DataOutputStream dos) throws IOException {
			dos.writeShort(rawname_.length + 1);
			slash_[0] = '/';
			dos.write(slash_);
			dos.write(rawname_);
			dos.writeInt(length_);

			// write binary
			int rest = length_;
			int c = buf_.length;
			// Reading stops at exactly length_ bytes, and a stream that ends early aborts the
			// whole output.
			while (rest != 0) {
				int r = is_.read(buf_, 0,
						c < rest ? c : rest);
				if (r == -1) {
					throw new RuntimeException("InputStream is too short");
				}
				dos.write(buf_, 0, r);
				rest -= r;
			}

			dos.flush();
		}

		public InputStream getStream() {
			return is_;
		}

		private byte[] slash_ = new byte[1];
	}

	public StructuredBinaryConcatenater(int address_base) {
		this.offset_ = address_base;
	}

	public void add(String name, InputStream is, long length)
	{
		if (length > Integer.MAX_VALUE) {
			throw new RuntimeException("length have to be less than 21474836471");
		}
		if (length <= 0) {
			throw new RuntimeException("length have to be larger than 0");
		}
		elements_.add(new Element(name, is, (int)length));
	}

	public void output(OutputStream os) throws IOException {
		buf_ = new byte[1048576];
		try {
			int offset = offset_;
			DataOutputStream dos = new DataOutputStream(os);
			dos.writeInt(elements_.size());
			// Entries start after the count and the offset table, so with two entries and base 0
			// the first offset is 12.
			offset += 4 + 4 * elements_.size();

			for (Element e : elements_) {
				dos.writeInt(offset);
				offset += e.calcOutputSize();
			}
			for (Element e : elements_) {
				e.output(dos);
			}
		} finally {
			buf_ = null;
		}
	}

	public void closeStreams() throws IOException {
		for (Element e: elements_) {
			e.getStream().close();
		}
	}

	private final List<Element> elements_ = new ArrayList<Element>();
	private int offset_;

	byte[] buf_;
}
