package java.net;

/**
 * A datagram: length bytes of a byte array from offset on, with the address and port it goes to
 * or came from.
 */
public final class DatagramPacket {
	private final byte[] buf;
	private final int offset;
	private int length;
	private InetAddress address;
	private int port = -1;

	/**
	 * A packet for receiving up to length bytes into buf at offset.
	 */
	public DatagramPacket(byte[] buf, int offset, int length) {
		if (offset < 0 || offset > buf.length) {
			throw new IllegalArgumentException("illegal offset");
		}
		this.buf = buf;
		this.offset = offset;
		setLength(length);
	}

	public DatagramPacket(byte[] buf, int length) {
		this(buf, 0, length);
	}

	/**
	 * A packet for sending length bytes of buf at offset to address and port.
	 */
	public DatagramPacket(byte[] buf, int offset, int length, InetAddress address, int port) {
		this(buf, offset, length);
		setAddress(address);
		setPort(port);
	}

	public DatagramPacket(byte[] buf, int length, InetAddress address, int port) {
		this(buf, 0, length, address, port);
	}

	public byte[] getData() {
		return buf;
	}

	public int getOffset() {
		return offset;
	}

	public synchronized int getLength() {
		return length;
	}

	public synchronized InetAddress getAddress() {
		return address;
	}

	public synchronized int getPort() {
		return port;
	}

	/**
	 * Sets the count of bytes to send, or the count received.
	 */
	public synchronized void setLength(int length) {
		if (length < 0 || length > buf.length - offset) {
			throw new IllegalArgumentException("illegal length");
		}
		this.length = length;
	}

	public synchronized void setAddress(InetAddress address) {
		this.address = address;
	}

	public synchronized void setPort(int port) {
		if (port < 0 || port > 0xFFFF) {
			throw new IllegalArgumentException("Port out of range:" + port);
		}
		this.port = port;
	}
}
