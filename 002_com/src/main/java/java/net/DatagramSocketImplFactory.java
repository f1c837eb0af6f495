package java.net;

/**
 * Creates the implementations behind DatagramSocket.
 */
public interface DatagramSocketImplFactory {
	public DatagramSocketImpl createDatagramSocketImpl();
}
