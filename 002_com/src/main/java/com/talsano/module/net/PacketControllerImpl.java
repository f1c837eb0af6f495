/*
 * Keeps one process-wide list of packet sessions, gives out one session per destination, and
 * passes each session's state changes on to a modem listener and a terminal listener.
 * createSession returns the session already held for an equal destination, or creates a
 * PacketSession, applies this controller's PDP setting, adds it to the shared list and attaches an
 * inner listener. incomingCall, disconnect and receive cast the session to PacketSession and drive
 * its package-private transitions, which call back into that inner listener. PacketSession reads
 * the same static list to keep only one session active at a time.
 */
package com.talsano.module.net;

import com.talsano.module.CommunicationFailureException;
import com.talsano.module.IllegalSettingException;
import com.talsano.win.Logging;

import java.util.List;
import java.util.Vector;

public class PacketControllerImpl extends PacketController {
	/**
	 * Static, so every controller instance and every PacketSession see the same list; the scans
	 * below also lock on it so a lookup followed by an add happens as one step.
	 */
	private static List<Session> sessionList = new Vector<Session>();
	/**
	 * Null until set; every callback checks for null, so events are dropped while no listener is
	 * registered.
	 */
	private ModemControllerListener modemControllerListener;
	private ModemControllerTerminalListener terminalListener;

	private SessionListener sessionListener = null;
	/** Given to each session this controller creates; null leaves it to PacketSession.setPDPTypeInfo. */
	private PDPTypeInfo pdpTypeInfo = null;

	public PacketControllerImpl() {
		// The inner listener reads the outer listener fields when each event fires, so a listener
		// set after sessions exist still receives their events.
		sessionListener = new MySessionListener(this);
	}
	
	public PacketControllerImpl(PDPTypeInfo pdpTypeInfo) {
		sessionListener = new MySessionListener(this);
		this.pdpTypeInfo = pdpTypeInfo;
	}

	/**
	 * Returns the shared list object itself, not a copy, so changes made through it affect every
	 * controller.
	 */
	public static List<Session> getSessionList() {
		return sessionList;
	}
	
	public void setModemControllerTerminalListener(ModemControllerTerminalListener listener) {
		this.terminalListener = listener;
	}

	public Session createSession(String destination) {
		Logging.getInstance().putMethod(this, "createSession", destination);

		// Checked before the lock because the scan below calls equals on the argument.
		if(destination == null){
			throw new NullPointerException();
		}

		Session session;

		// Holding the lock across scan and add makes two callers with the same destination get one
		// session: createSession("x") twice returns the same object.
		synchronized (sessionList) {
		for (int i = 0; i < sessionList.size(); i++) {
			session = sessionList.get(i);
			if (session.getDestination().equals(destination))
				return session;
		}
		session = new PacketSession(destination);
		// The cast holds because the session was just constructed as a PacketSession.
		if (pdpTypeInfo != null)
			((PacketSession) session).setPDPTypeInfo(pdpTypeInfo);
		sessionList.add(session);
		session.setListener(sessionListener);
		}

		return session;
	}
	
	public void setModemControllerListener(ModemControllerListener listener) {
		Logging.getInstance().putMethod(this, "setModemControllerListener", 
				listener == null ? null : listener.toString());
		
		this.modemControllerListener = listener;
	}
	
	/**
	 * Marks the session INCOMING_CALL, which fires onIncoming and so a status-change event, then
	 * also sends onReceived to the modem listener; it always returns true, and a Session that is
	 * not a PacketSession makes the cast throw ClassCastException.
	 */
	public boolean incomingCall(Session session) throws SessionException{
		PacketSession ps = (PacketSession) session;
		
		ps.incoming();
		
	    if (modemControllerListener != null)
			modemControllerListener.onReceived(this, ps);
		
		return true;
	}

	/**
	 * Calls the package-private disconnected(), which skips the session exception checks and does
	 * nothing if the session is already DISCONNECT.
	 */
	public void disconnect(Session session) throws SessionException, CommunicationFailureException{
		PacketSession ps = (PacketSession) session;
		
		ps.disconnected();
	}
	
	/**
	 * Completes an outgoing call through received(); a session in any status other than
	 * OUTGOING_CALL is left unchanged.
	 */
	public void receive(Session session) throws SessionException, 
			CommunicationFailureException, IllegalSettingException{
		PacketSession ps = (PacketSession) session;

		ps.received();
	}
	
	/**
	 * Returns the first CONNECT session in list order, or null when none is connected.
	 */
	public Session getConnectedSession() {
		Logging.getInstance().putMethod(this, "getConnectedSession");
		Session session;

		synchronized (sessionList) {
		for (int i = 0; i < sessionList.size(); i++) {
			session = sessionList.get(i);
			if (session.getConnectedStatus() == Session.CONNECTION_STATUS_CONNECT)
				return session;
		}
		}
		return null;
	}
	
	/**
	 * Turns session events into listener calls with this controller as the source; the order of
	 * the two listeners differs per event, so onSend reaches the terminal listener before the
	 * modem listener, while onReject and onDisconnect reach the modem listener first.
	 */
	class MySessionListener implements SessionListener {
		PacketController packetController = null;
		
		MySessionListener(PacketController packetController) {
			this.packetController = packetController;
		}

		@Override
		public void onDisconnected(Session session) {
			if (modemControllerListener != null)
				modemControllerListener.onChangedStatus(packetController, session);
			if (terminalListener != null)
				terminalListener.onDisconnect(packetController, session);
		}

		@Override
		public void onIncoming(Session session) {
			if (modemControllerListener != null)
				modemControllerListener.onChangedStatus(packetController, session);
		}

		@Override
		public void onSend(Session session) {
			if (terminalListener != null)
				terminalListener.onSend(packetController, session);
			if (modemControllerListener != null)
				modemControllerListener.onChangedStatus(packetController, session);
		}

		@Override
		public void onReject(Session session) {
			if (modemControllerListener != null)
				modemControllerListener.onChangedStatus(packetController, session);
			if (terminalListener != null)
				terminalListener.onReject(packetController, session);
		}

		@Override
		public void onReceived(Session session) {
			if (modemControllerListener != null)
				modemControllerListener.onChangedStatus(packetController, session);
		}

		@Override
		public void onDisconnect(Session session) {
			if (modemControllerListener != null)
				modemControllerListener.onChangedStatus(packetController, session);
			if (terminalListener != null)
				terminalListener.onDisconnect(packetController, session);
		}
		//NO-CHECKSTYLE:START-OFF
		@Override
		public void onReceive(Session session) {
			if (modemControllerListener != null)
				modemControllerListener.onChangedStatus(packetController, session);
			if (terminalListener != null)
				terminalListener.onReceive(packetController, session);
		}

		/**
		 * These four events reach no listener.
		 */
		@Override
		public void onDTMF(Session session, String numbers) {
		}

		@Override
		public void onHold(Session session) {
		}

		@Override
		public void onGuidance(Session session) {
		}

		@Override
		public void onSendAnswering(Session session) {
		}
		//NO-CHECKSTYLE:END-OFF
	}
}
