package java.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The implementation behind Socket and ServerSocket, made by a SocketImplFactory.
 */
public abstract class SocketImpl {
	/**
	 * The remote address. accept sets it on the impl of the accepted connection.
	 */
	protected InetAddress address;

	/**
	 * The remote port. accept sets it on the impl of the accepted connection.
	 */
	protected int port;

	/**
	 * Creates the socket; stream is true for a stream (TCP) socket.
	 */
	protected abstract void create(boolean stream) throws IOException;

	protected abstract void connect(InetAddress address, int port) throws IOException;

	protected abstract void bind(InetAddress host, int port) throws IOException;

	protected abstract void listen(int backlog) throws IOException;

	/**
	 * Waits for a connection and sets it up in s.
	 */
	protected abstract void accept(SocketImpl s) throws IOException;

	protected abstract InputStream getInputStream() throws IOException;

	protected abstract OutputStream getOutputStream() throws IOException;

	protected abstract void close() throws IOException;
}
