package jp.co.belsabex.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketImpl;

/**
 * TCP socket on the VM's native sockets. A socket is a native handle; the natives return a
 * negative value on failure, which becomes an IOException here.
 */
class PlainSocketImpl extends SocketImpl {

	/** Native handle, -1 until created and after close */
	private int handle = -1;

	private native static int nCreate(boolean stream);
	private native static int nConnect(int h, byte[] addr, int port);
	private native static int nBind(int h, byte[] addr, int port);
	private native static int nListen(int h, int backlog);
	/** Returns the new connection's handle; fills addr (4 bytes) and port[0] with the peer */
	private native static int nAccept(int h, byte[] addr, int[] port);
	/** Returns the bytes read, 0 at the end of the stream */
	private native static int nRead(int h, byte[] b, int off, int len);
	/** Returns the bytes written */
	private native static int nWrite(int h, byte[] b, int off, int len);
	private native static int nClose(int h);

	private static int check(int result) throws IOException {
		if (result < 0) {
			throw new IOException();
		}
		return result;
	}

	protected void create(boolean stream) throws IOException {
		handle = check(nCreate(stream));
	}

	protected void connect(InetAddress address, int port) throws IOException {
		check(nConnect(handle, address.getAddress(), port));
		this.address = address;
		this.port = port;
	}

	protected void bind(InetAddress host, int port) throws IOException {
		check(nBind(handle, host.getAddress(), port));
	}

	protected void listen(int backlog) throws IOException {
		check(nListen(handle, backlog));
	}

	protected void accept(SocketImpl s) throws IOException {
		PlainSocketImpl impl = (PlainSocketImpl)s;
		byte[] addr = new byte[4];
		int[] peerPort = new int[1];
		impl.handle = check(nAccept(handle, addr, peerPort));
		impl.address = InetAddress.getByAddress(addr);
		impl.port = peerPort[0];
	}

	protected InputStream getInputStream() throws IOException {
		return new SocketInputStream();
	}

	protected OutputStream getOutputStream() throws IOException {
		return new SocketOutputStream();
	}

	protected void close() throws IOException {
		// A second close does nothing.
		if (handle != -1) {
			int h = handle;
			handle = -1;
			check(nClose(h));
		}
	}

	private class SocketInputStream extends InputStream {
		public int read() throws IOException {
			byte[] b = new byte[1];
			return (read(b, 0, 1) == -1) ? -1 : (b[0] & 0xff);
		}

		public int read(byte[] b, int off, int len) throws IOException {
			if (len == 0) {
				return 0;
			}
			int n = check(nRead(handle, b, off, len));
			return (n == 0) ? -1 : n;
		}

		public void close() throws IOException {
			PlainSocketImpl.this.close();
		}
	}

	private class SocketOutputStream extends OutputStream {
		public void write(int b) throws IOException {
			byte[] buf = new byte[1];
			buf[0] = (byte)b;
			write(buf, 0, 1);
		}

		public void write(byte[] b, int off, int len) throws IOException {
			// The native may write less than asked, so it is called until all is sent.
			while (len > 0) {
				int n = check(nWrite(handle, b, off, len));
				off += n;
				len -= n;
			}
		}

		public void close() throws IOException {
			PlainSocketImpl.this.close();
		}
	}
}
