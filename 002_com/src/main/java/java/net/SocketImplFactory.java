package java.net;

/**
 * Creates the implementations behind Socket and ServerSocket.
 */
public interface SocketImplFactory {
	public SocketImpl createSocketImpl();
}
