/*
 * Sends and receives UDP datagrams by forwarding every call to a DatagramSocketImpl made by the
 * shared static factory. Each constructor chains down to the three-argument form, which creates
 * the implementation and binds it before returning, so the socket is bound before any send or
 * receive.
 */
package java.net;

import java.io.IOException;

import jp.co.belsabex.net.DefaultDatagramSocketImplFactory;

/**
 * UDPを実装します。
 */
public class DatagramSocket {
	DatagramSocketImpl impl;
	static DatagramSocketImplFactory factory;

	static {
		factory = new DefaultDatagramSocketImplFactory();
	}

	public DatagramSocket() throws IOException {
		// Passes port 0 on to bind together with the any-address; which local port results is left
		// to the implementation.
		this(0);
	}

	public DatagramSocket(int port) throws IOException {
		this(port, InetAddress.INADDR_ANY);
	}

	public DatagramSocket(int port, InetAddress address) throws IOException {
		impl = factory.createDatagramSocketImpl();
		impl.create();
		try {
			impl.bind(port, address);
		} catch (IOException e) {
			// Closing before rethrowing means a constructor that fails at bind leaves no created
			// implementation open.
			impl.close();
			throw e;
		}
	}

	public void bind(int port, InetAddress address) throws IOException {
		impl.bind(port, address);
	}

	public void close() {
		impl.close();
	}

	/**
	 * UDPデータグラムを受信します。配列のサイズ、オフセットは引き継がれます。
	 * 
	 * @param p
	 *            入力データグラムパケット
	 * @throws IOException
	 *             ソケットのタイムアウトと、ソケットが閉じられている場合に発生します。
	 * @see java.net.DatagramPacket
	 */
	public void receive(DatagramPacket p) throws IOException {
		impl.receive(p);
	}

	/**
	 * UDPデータグラムを送信します。配列のサイズ、オフセットは引き継がれます。
	 */
	public void send(DatagramPacket p) throws IOException {
		impl.send(p);
	}

	public void connect(InetAddress address, int port) throws IOException {
		impl.connect(address, port);
	}

	public void disconnect() throws IOException {
		impl.disconnect();
	}

}
