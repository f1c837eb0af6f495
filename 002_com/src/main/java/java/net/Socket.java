package java.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.belsabex.net.DefaultSocketImplFactory;

/**
 * ソケットを使用して、TCP通信を実装します。
 * 
 * <ol>
 * <li>Socket#Socket(String hostname, int port)を使用して、指定したホストに接続した新しいソケットを生成する。</li>
 * <li> {@link Socket#getInputStream}、{@link Socket#getOutputStream}を使
 * い、送受信を行う</li>
 * </ol>
 * 
 * @see #close
 * @see #getInetAddress
 * @see #getInputStream
 * @see #getOutputStream
 * @see #getPort
 * @see java.net.DatagramSocket
 * @see java.net.ServerSocket
 */
public class Socket {

	private static SocketImplFactory serverFactory; // サーバファクトリ
	private static SocketImplFactory clientFactory; // クライアント用ファクトリ

	SocketImpl impl; // ソケットの実装
	String hostname; // 接続先ホスト名
	InetAddress address; // 接続先IPアドレス
	int port; // 接続先ポート番号

	static {
		serverFactory = null;
		clientFactory = new DefaultSocketImplFactory();
	}

	/**
	 * デフォルトTCP Socketのコンストラクタ
	 * 
	 * @param hostname
	 *            接続先ホスト名
	 * @param port
	 *            接続先ポート番号
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public Socket(String hostname, int port) throws UnknownHostException,
			IOException {

		this.hostname = hostname;
		// The name is resolved before any impl exists, so an unknown host throws without opening
		// anything.
		this.address = InetAddress.getByName(hostname);
		this.port = port;

		if (serverFactory == null) {
			// デフォルト
			impl = clientFactory.createSocketImpl();
			impl.create(true);
			// success stays false if connect throws, so the finally block closes the created impl
			// before the exception leaves the constructor.
			boolean success = false;
			try {
				impl.connect(address, port);
				success = true;
			} finally {
				if (!success) {
					impl.close();
				}
			}
		} else {// ユーザー定義
			impl = serverFactory.createSocketImpl();
		}
	}

	/**
	 * Serversocket#acceptより生成されるSocketのコンストラクタ
	 */
	protected Socket(SocketImpl impl) {
		// Only impl is set here. hostname, address and port stay unset until the caller fills
		// them, as ServerSocket.accept does for address and port.
		this.impl = impl;
	}

	/**
	 * 接続先のホストアドレスを取得します。
	 */
	public InetAddress getInetAddress() {
		return address;
	}

	/**
	 * 接続先のホストポート番号を取得します。
	 */
	public int getPort() {
		return port;
	}

	public InputStream getInputStream() throws IOException {
		return impl.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return impl.getOutputStream();
	}

	public void close() throws IOException {
		impl.close();
	}
}
