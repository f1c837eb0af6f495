/*
 * A state machine for a packet session moving among DISCONNECT, OUTGOING_CALL, INCOMING_CALL and
 * CONNECT. The public send, receive and disconnect first check flags read from ModuleProperties
 * and NetProperties and throw the configured exceptions before changing state; the package-private
 * received, disconnected and incoming are driven by PacketControllerImpl. send and receive scan
 * the controller's shared session list under a static lock so only one session leaves DISCONNECT.
 * Each transition reports to the attached SessionListener after the status is updated.
 */
package com.talsano.module.net;

import com.talsano.module.CommunicationFailureException;
import com.talsano.module.DeviceException;
import com.talsano.module.ExternalStatusException;
import com.talsano.module.IllegalSettingException;
import com.talsano.module.ModuleProperties;
import com.talsano.module.RegulationException;
import com.talsano.win.Logging;

import java.util.List;

public final class PacketSession extends Session {

	private PDPTypeInfo pdpTypeInfo;
	/**
	 * Static, so the exclusivity checks in send and receive run one at a time across all
	 * instances.
	 */
	static private Object lock = new Object();

	/**
	 * Package-private; sessions come from PacketControllerImpl.createSession, which also registers
	 * them in the shared list.
	 */
	PacketSession(String destination) {
		this.destination = destination;
		this.connectionStatus = CONNECTION_STATUS_DISCONNECT;
		this.pdpTypeInfo = null;
	}

	public void send() throws SessionException, CommunicationFailureException, 
			RegulationException, IllegalSettingException,
			ExternalStatusException, DeviceException{
		Logging.getInstance().putMethod(this, "send");

		Session session;
		List<Session> sessionList;

		// Only a disconnected session can send; in any other status the call returns with no
		// exception and no callback.
		if (connectionStatus != CONNECTION_STATUS_DISCONNECT)
			return;

		// The checks below run in order, so when several flags are set the earliest one decides
		// which exception is thrown.
		if (pdpTypeInfo == null)
			throw new IllegalSettingException();

		//UIM の実装確認
		if (!ModuleProperties.getInstance().getUIM())
			throw new ExternalStatusException(ModuleProperties.getInstance().getExternalStatusExceptionStatus(),
					ModuleProperties.getInstance().getExternalStatusExceptionMessage());

		//送受信規制
		if ((ModuleProperties.getInstance().getRegulation() & 2) != 0)
			throw new RegulationException();

		//通信障害
		if (ModuleProperties.getInstance().getCommunicationFailureException())
			throw new CommunicationFailureException(
					ModuleProperties.getInstance().getCommunicationFailureExceptionStatus(),
					ModuleProperties.getInstance().getCommunicationFailureExceptionMessage());

		//セッションで発生させる例外
		if (NetProperties.getInstance().getSessionException())
			throw new SessionException(NetProperties.getInstance().getSessionExcepitonStatus(),
					NetProperties.getInstance().getSessionExceptionMessage());

		//デバイス例外
		if (ModuleProperties.getInstance().getDeviceException())
			throw new DeviceException(
					ModuleProperties.getInstance().getDeviceExceptionMessage());

		//セッションの多重接続を防ぐ
		synchronized (lock) {
			// Another session in any status other than DISCONNECT makes this throw
			// IllegalStateException; setting the status inside the same lock stops two sessions
			// from both passing the scan.
			sessionList = PacketControllerImpl.getSessionList();

			for (int i = 0; i < sessionList.size(); i++) {
				session = sessionList.get(i);
				if (!session.equals(this) &&
						session.getConnectedStatus() != Session.CONNECTION_STATUS_DISCONNECT)
					throw new IllegalStateException();
			}
			// send only reaches OUTGOING_CALL; CONNECT follows only when the controller calls
			// received().
			this.connectionStatus = CONNECTION_STATUS_OUTGOING_CALL;
		}

		if (this.sessionListener != null)
			this.sessionListener.onSend(this);
	}

	public void receive() throws SessionException, 
		CommunicationFailureException, IllegalSettingException {
		Logging.getInstance().putMethod(this, "receive");

		Session session;
		List<Session> sessionList;

		//確認するのは、セットされたPDPのタイプが受信可能かどうか
		if (pdpTypeInfo == null)
			throw new IllegalSettingException();

		// A PDP type value of 1 makes receive throw even before the status is checked.
		if (pdpTypeInfo.getPDPType() == 1)
			throw new IllegalSettingException();

		// Only an incoming call can be accepted; other statuses return silently.
		if (connectionStatus != CONNECTION_STATUS_INCOMING_CALL)
			return;

		//通信障害
		if (ModuleProperties.getInstance().getCommunicationFailureException())
			throw new CommunicationFailureException(
					ModuleProperties.getInstance().getCommunicationFailureExceptionStatus(),
					ModuleProperties.getInstance().getCommunicationFailureExceptionMessage());

		//セッションで発生させる例外
		if (NetProperties.getInstance().getSessionException())
			throw new SessionException(NetProperties.getInstance().getSessionExcepitonStatus(),
					NetProperties.getInstance().getSessionExceptionMessage());

		//セッションの多重化を防ぐ
		synchronized (lock) {
			sessionList = PacketControllerImpl.getSessionList();

			for (int i = 0; i < sessionList.size(); i++) {
				session = sessionList.get(i);
				if (!session.equals(this) && session.getConnectedStatus() != Session.CONNECTION_STATUS_DISCONNECT)
					throw new IllegalStateException();
			}
			// Accepting goes straight to CONNECT, unlike send, which waits for received().
			this.connectionStatus = CONNECTION_STATUS_CONNECT;
		}

		if (this.sessionListener != null)
			this.sessionListener.onReceive(this);
	}

	public void disconnect() throws SessionException {
		Logging.getInstance().putMethod(this, "disconnect");

		// Disconnecting an already disconnected session is a silent no-op, with no exception check
		// and no callback.
		if (connectionStatus == CONNECTION_STATUS_DISCONNECT)
			return;

		//セッションで発生させる例外
		if (NetProperties.getInstance().getSessionException())
			throw new SessionException(NetProperties.getInstance().getSessionExcepitonStatus(),
					NetProperties.getInstance().getSessionExceptionMessage());

		// The status is set before the callback, so the listener sees DISCONNECT.
		connectionStatus = CONNECTION_STATUS_DISCONNECT;

		if (this.sessionListener != null)
			this.sessionListener.onDisconnect(this);
	}

	public PDPTypeInfo getPDPTypeInfo() {
		Logging.getInstance().putMethod(this, "getPDPTypeInfo");
		return pdpTypeInfo;
	}

	public void setPDPTypeInfo(PDPTypeInfo pdpTypeInfo) {
		Logging.getInstance().putMethod(this, "setPDPTypeInfo");

		if (pdpTypeInfo == null)
			throw new NullPointerException();

		// The PDP setting can change in every status except CONNECT, including OUTGOING_CALL.
		if (this.connectionStatus == CONNECTION_STATUS_CONNECT)
			throw new IllegalStateException();

		this.pdpTypeInfo = pdpTypeInfo;
	}

	/**
	 * Only an outgoing call can complete; calls in other statuses are ignored.
	 */
	void received() {
		if (connectionStatus != CONNECTION_STATUS_OUTGOING_CALL) {
			return;
		}
		connectionStatus = CONNECTION_STATUS_CONNECT;
		if (this.sessionListener != null)
			this.sessionListener.onReceived(this);
	}

	/**
	 * Unlike disconnect, this runs no exception checks and fires onDisconnected rather than
	 * onDisconnect.
	 */
	void disconnected() {
		if (connectionStatus == CONNECTION_STATUS_DISCONNECT)
			return;
		connectionStatus = CONNECTION_STATUS_DISCONNECT;
		if (this.sessionListener != null)
			this.sessionListener.onDisconnected(this);
	}

	void incoming() {
		// Set whatever the current status is, even CONNECT, and without the exclusivity scan.
		connectionStatus = CONNECTION_STATUS_INCOMING_CALL;
		if (this.sessionListener != null)
			this.sessionListener.onIncoming(this);
	}
}
