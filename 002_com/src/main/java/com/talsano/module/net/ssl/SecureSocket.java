/*
 * Socket subclass whose streams stay unusable until startHandshake succeeds, and whether it
 * succeeds is decided by failure flags in SSLProperties and ModuleProperties. It is built either
 * from a host and port or from an existing socket, whose address and port it connects to again; in
 * the second case close can also close the given socket.
 */
package com.talsano.module.net.ssl;

import com.talsano.module.CommunicationFailureException;
import com.talsano.module.ModuleProperties;
import com.talsano.win.Logging;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class SecureSocket extends Socket {
	private boolean bAutoClose;
	private boolean bHandshaked;
	private Socket wrappedSocket;
	
	/**
	 * Opens a new connection to the given socket's address and port. The passed socket is kept
	 * and closed together with this one when autoClose is true.
	 */
	SecureSocket(Socket socket, boolean autoClose) throws IOException {
		// A new connection is opened to the given socket's host address and port; the given socket
		// itself is not used for I/O.
		super(socket.getInetAddress().getHostAddress(), socket.getPort());
		
    	Logging.getInstance().putMethod(this,"SecureSocket", socket.toString(), String.valueOf(autoClose));
		this.bAutoClose = autoClose;
		this.bHandshaked = false;
		this.wrappedSocket = socket;
	}
	
	@Override
	public synchronized void close() throws IOException {
		// The finally block closes the wrapped socket even if closing this one throws.
		try {
			super.close();
		} finally {
			if( bAutoClose && wrappedSocket != null )
				wrappedSocket.close();
		}
	}
	
	/**
	 * This form leaves wrappedSocket null and bAutoClose false, so close affects only this socket.
	 */
	SecureSocket(String host, int port) throws UnknownHostException, IOException {
		super(host, port);
		
		Logging.getInstance().putMethod(this,"SecureSocket", host, String.valueOf(port));
		this.bHandshaked = false;
	}
	
	public void startHandshake() throws SecureHandshakeException, CommunicationFailureException {
		Logging.getInstance().putMethod(this,"startHandshake");

		// The handshake flag is checked first, so when both flags are set,
		// SecureHandshakeException is thrown rather than CommunicationFailureException.
		if( SSLProperties.getInstance().getSecureHandshakeException() ) {
			int status = SSLProperties.getInstance().getSecureHandshakeExceptionStatus();
			throw new SecureHandshakeException( status, SSLProperties.getInstance().getSecureHandshakeExceptionMessage());
		}
		if( ModuleProperties.getInstance().getCommunicationFailureException() ) {
    		throw new CommunicationFailureException( ModuleProperties.getInstance().getCommunicationFailureExceptionStatus(),
        			ModuleProperties.getInstance().getCommunicationFailureExceptionMessage() );
        }

		// Only this line enables the streams; calling it again is harmless.
		bHandshaked = true;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		Logging.getInstance().putMethod(this,"getInputStream");
		// Before a successful handshake, both stream getters throw an IOException with no message.
		if( !bHandshaked )
			throw new IOException();

		return super.getInputStream();
	}
	
	@Override
	public OutputStream getOutputStream() throws IOException {
		Logging.getInstance().putMethod(this,"getOutputStream");
		if( !bHandshaked )
			throw new IOException();
		
		return super.getOutputStream();
	}
}
