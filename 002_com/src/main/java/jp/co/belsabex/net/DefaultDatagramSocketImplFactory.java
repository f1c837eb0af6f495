package jp.co.belsabex.net;

import java.net.DatagramSocketImpl;
import java.net.DatagramSocketImplFactory;

/**
 * The factory that DatagramSocket uses: UDP over the VM's sockets.
 */
public class DefaultDatagramSocketImplFactory implements DatagramSocketImplFactory {

	public DatagramSocketImpl createDatagramSocketImpl() {
		return new PlainDatagramSocketImpl();
	}
}
