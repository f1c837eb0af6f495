/*
 * Listens for TCP connections through a SocketImpl: with no server factory installed, the
 * constructor takes an implementation from the client factory, creates it, binds it and starts
 * listening. Each accept fills a fresh client implementation and wraps it in a Socket carrying the
 * peer's address and port.
 */
package java.net;

import java.io.IOException;

import jp.co.belsabex.net.DefaultSocketImplFactory;

/**
 * サーバソケットを実装します。
 */
public class ServerSocket {
	private static final int DEFAULT_MAX_QUEUE = 1;

	SocketImpl impl;

	static SocketImplFactory serverFactory;
	static SocketImplFactory clientFactory;

	Socket socket;

	static {
		serverFactory = null;
		clientFactory = new DefaultSocketImplFactory();
	}

	public ServerSocket(int port) throws IOException {
		this(port, DEFAULT_MAX_QUEUE, InetAddress.INADDR_ANY);
	}

	public ServerSocket(int port, int queue) throws IOException {
		// A queue of zero or less falls back to a backlog of 1.
		this(port, ((queue <= 0) ? (DEFAULT_MAX_QUEUE) : (queue)),
				InetAddress.INADDR_ANY);
	}

	public ServerSocket(int port, int backlog, InetAddress bindAddr)
			throws IOException {
		if (serverFactory == null) {
			// デフォルト
			impl = clientFactory.createSocketImpl();

			impl.create(true);

			try {
				impl.bind(bindAddr, port);
				impl.listen(backlog);
			} catch (IOException e) {
				// Errors from close are dropped so the caller receives the original bind or listen
				// failure.
				try {
					impl.close();
				} catch (IOException ignored) {
				}
				throw e;
			}
		} else {//ユーザー定義
			impl = serverFactory.createSocketImpl();
		}
	}

	public Socket accept() throws IOException {
		SocketImpl s = clientFactory.createSocketImpl();
		impl.accept(s);
		socket = new Socket(s);
		socket.address = s.address;
		socket.port = s.port;
		return socket;
	}

	public void close() throws IOException {
		impl.close();
	}
}
