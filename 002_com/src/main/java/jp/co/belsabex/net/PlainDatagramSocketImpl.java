package jp.co.belsabex.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocketImpl;
import java.net.InetAddress;

/**
 * UDP socket on the VM's native sockets. The natives return a negative value on failure, which
 * becomes an IOException here.
 */
class PlainDatagramSocketImpl extends DatagramSocketImpl {

	/** Native handle, -1 until created and after close */
	private int handle = -1;

	private native static int nCreate();
	private native static int nConnect(int h, byte[] addr, int port);
	private native static void nDisconnect(int h);
	/** Returns the local port bound */
	private native static int nBind(int h, int port, byte[] addr);
	private native static void nClose(int h);
	private native static int nSend(int h, byte[] b, int off, int len, byte[] addr, int port);
	/** Returns the length received; fills addr (4 bytes) and port[0] with the sender */
	private native static int nReceive(int h, byte[] b, int off, int len, byte[] addr, int[] port);

	private static int check(int result) throws IOException {
		if (result < 0) {
			throw new IOException();
		}
		return result;
	}

	protected void create() throws IOException {
		handle = check(nCreate());
	}

	protected void connect(InetAddress address, int port) throws IOException {
		check(nConnect(handle, address.getAddress(), port));
	}

	protected void bind(int port, InetAddress address) throws IOException {
		localport = check(nBind(handle, port, address.getAddress()));
	}

	protected void close() {
		if (handle != -1) {
			nClose(handle);
			handle = -1;
		}
	}

	protected void disconnect() {
		nDisconnect(handle);
	}

	protected void receive(DatagramPacket p) throws IOException {
		byte[] addr = new byte[4];
		int[] port = new int[1];
		int n = check(nReceive(handle, p.getData(), p.getOffset(), p.getLength(), addr, port));
		p.setLength(n);
		p.setAddress(InetAddress.getByAddress(addr));
		p.setPort(port[0]);
	}

	protected void send(DatagramPacket p) throws IOException {
		check(nSend(handle, p.getData(), p.getOffset(), p.getLength(), p.getAddress().getAddress(), p.getPort()));
	}
}
