package jp.co.belsabex.net;

import java.net.SocketImpl;
import java.net.SocketImplFactory;

/**
 * The factory that Socket and ServerSocket use unless another is set: TCP over the VM's sockets.
 */
public class DefaultSocketImplFactory implements SocketImplFactory {

	public SocketImpl createSocketImpl() {
		return new PlainSocketImpl();
	}
}
