package java.net;

import java.io.IOException;

/**
 * UDPを実装します。
 * 
 * @see java.net.DatagramSocket
 */
public abstract class DatagramSocketImpl {

	protected int localport;

	/**
	 * DatagramSocket calls this once, right after the factory builds the impl and before bind.
	 */
	abstract protected void create() throws IOException;

	abstract protected void connect(InetAddress address, int port)
			throws IOException;

	/*
	 * Binds the socket to a local port and address.
	 * 
	 * @param port
	 *            the port.
	 * 
	 * @param address
	 *            the address.
	 */
	abstract protected void bind(int port, InetAddress address) throws IOException;

	abstract protected void close();

	/**
	 * Disconnect, if connected.
	 */
	abstract protected  void disconnect();

	abstract protected  void receive(DatagramPacket p) throws IOException;

	/**
	 * Receives the DatagramPacket passed to DatagramSocket.send, as it was given.
	 */
	abstract protected  void send(DatagramPacket p) throws IOException;
}
