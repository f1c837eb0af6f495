/*
 * Keeps the voice-call settings and the list of call sessions, and decides how each incoming call
 * is handled. The constructor seeds settings from NetProperties. Most setters and getters first
 * check fault flags in ModuleProperties and NetProperties and throw DeviceException or
 * SessionException when one is set, before they read or change any state. Sessions live in one
 * static list shared by every instance; createSession adds to it, while changeHoldStatus and
 * incomingCall scan it by call and connection status. MySessionListener relays each session event
 * to the modem controller listener, the terminal listener, or both.
 */
package com.talsano.module.net;

import com.talsano.module.CommunicationFailureException;
import com.talsano.module.DeviceException;
import com.talsano.module.ExternalStatusException;
import com.talsano.module.ModuleProperties;
import com.talsano.module.RegulationException;
import com.talsano.win.Logging;

import java.util.ArrayList;
import java.util.List;

public class VoiceControllerImpl extends VoiceController {
	/**
	 * Static, so every controller instance sees the same sessions; lookups scan in insertion order
	 * and the first match wins.
	 */
	protected static List<Session> sessionList = new ArrayList<Session>();

	/**
	 * Both flags are static and are overwritten from NetProperties each time an instance is
	 * constructed, so a new controller resets the values for all existing ones.
	 */
	protected static boolean driveMode;
	protected static boolean callWaiting;
	/**
	 * Destinations in this list make createSession throw SessionException; it starts empty.
	 */
	protected List<String> exclusionNumberList;

	protected int receiverVolume;
	/**
	 * Stored mute choice, pushed to every session on receive events and reported by
	 * isSenderVolumeMute when no session is connected.
	 */
	protected boolean senderVolumeMute = false;
	protected boolean echoCanceller;
	protected boolean noiseCanceller;
	/**
	 * Function codes that gate setters: setReceiverVolume and setSenderVolumeMute need 1,
	 * setEchoCanceller needs 2, setNoiseCanceller needs 3; a missing code turns the setter into a
	 * silent no-op.
	 */
	protected int[] availableFunction;

	/**
	 * Either listener may be null; every notification checks for null before calling.
	 */
	private ModemControllerListener modemControllerListener;
	private ModemControllerTerminalListener terminalListener;
	private SessionListener sessionListener = null;

	public VoiceControllerImpl() {
		driveMode = NetProperties.getInstance().getDriveMode();
		receiverVolume = NetProperties.getInstance().getReceiverVolume();
		senderVolumeMute = NetProperties.getInstance().getSenderVolumeMute();
		echoCanceller = NetProperties.getInstance().getEchoCanceller();
		noiseCanceller = NetProperties.getInstance().getNoiseCanceller();
		availableFunction = NetProperties.getInstance().getAvailableFunction();
		callWaiting = NetProperties.getInstance().getCallWaiting();
		// One listener per controller, attached to each session this controller creates.
		sessionListener = new MySessionListener(this);
		// A null array becomes empty so the logging loop below and isAvailableFunction can iterate
		// without a NullPointerException.
		if (availableFunction == null) {
			availableFunction = new int[] {};
		}

		Logging.getInstance().putMethodMessage(this, "VoiceController", "driveMode         = " + driveMode);
		Logging.getInstance().putMethodMessage(this, "VoiceController", "receiverVolume    = " + receiverVolume);
		Logging.getInstance().putMethodMessage(this, "VoiceController", "echoCanceller     = " + echoCanceller);
		Logging.getInstance().putMethodMessage(this, "VoiceController", "noiseCanceller    = " + noiseCanceller);

		for (int i = 0; i < availableFunction.length; i++) {
			Logging.getInstance().putMethodMessage(this, "VoiceController",
					"availableFunction = " + availableFunction[i]);
		}

		exclusionNumberList = new ArrayList<String>();
	}

	@Override
	public void setReceiverVolume(int receiverVolume) throws DeviceException, SessionException {
		Logging.getInstance().putMethod(this, "setReceiverVolume", String.valueOf(receiverVolume));

		// Fault flags are checked before the function gate, so they throw even when function 1 is
		// unavailable; the range is checked last, so with function 1 missing a value of 150
		// returns quietly instead of throwing.
		if (ModuleProperties.getInstance().getDeviceException()) {
			throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());
		} else if (NetProperties.getInstance().getSessionException()) {
			throw new SessionException(NetProperties.getInstance().getSessionExcepitonStatus(),
					NetProperties.getInstance().getSessionExceptionMessage());
		} else if (isAvailableFunction(1) == false) {
			return;
		} else if (0 <= receiverVolume && receiverVolume <= 100) {
			this.receiverVolume = receiverVolume;
		} else {
			throw new IllegalArgumentException();
		}
	}

	@Override
	public void setSenderVolumeMute(boolean senderVolumeMute) throws DeviceException, SessionException {
		Logging.getInstance().putMethod(this, "setSenderVolumeMute", String.valueOf(senderVolumeMute));

		// Unlike setReceiverVolume, the function gate comes first here, so without function 1 no
		// fault exception is raised even when the flags are set.
		if (isAvailableFunction(1) == false) {
			return;
		} else if (ModuleProperties.getInstance().getDeviceException()) {
			throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());
		} else if (NetProperties.getInstance().getSessionException()) {
			throw new SessionException(NetProperties.getInstance().getSessionExcepitonStatus(),
					NetProperties.getInstance().getSessionExceptionMessage());
		} else if ((VoiceSession) getConnectedSession() != null) {
			for (Session session : sessionList) {
				((VoiceSession) session).setMute(senderVolumeMute);
			}
			this.senderVolumeMute = senderVolumeMute;
		}else{
            this.senderVolumeMute = senderVolumeMute;
		}
	}

	@Override
	public void setEchoCanceller(boolean echoCanceller) throws DeviceException, SessionException {
		Logging.getInstance().putMethod(this, "setEchoCanceller", String.valueOf(echoCanceller));

		// Only the stored field changes; no session is touched.
		if (isAvailableFunction(2) == false) {
			return;
		} else if (ModuleProperties.getInstance().getDeviceException()) {
			throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());
		} else if (NetProperties.getInstance().getSessionException()) {
			throw new SessionException(NetProperties.getInstance().getSessionExcepitonStatus(),
					NetProperties.getInstance().getSessionExceptionMessage());
		}
		else {
			this.echoCanceller = echoCanceller;
		}
	}

	@Override
	public void setNoiseCanceller(boolean noiseCanceller) throws DeviceException, SessionException {
		Logging.getInstance().putMethod(this, "setNoiseCanceller", String.valueOf(noiseCanceller));

		if (isAvailableFunction(3) == false) {
			return;
		} else if (ModuleProperties.getInstance().getDeviceException()) {
			throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());
		} else if (NetProperties.getInstance().getSessionException()) {
			throw new SessionException(NetProperties.getInstance().getSessionExcepitonStatus(),
					NetProperties.getInstance().getSessionExceptionMessage());
		}
		else {
			this.noiseCanceller = noiseCanceller;
		}
	}

	@Override
	public void setArrivalCallAction(int arrivalCallAction) throws DeviceException, SessionException {
		Logging.getInstance().putMethod(this, "setArrivalCallAction", String.valueOf(arrivalCallAction));

		// Values outside 0 to 3 throw IllegalArgumentException before any fault flag is checked;
		// accepted values go to NetProperties, where incomingCall's switch reads them.
		switch (arrivalCallAction) {
		case 0:
		case 1:
		case 2:
		case 3:
			if (ModuleProperties.getInstance().getDeviceException()) {
				throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());
			} else if (NetProperties.getInstance().getSessionException()) {
				throw new SessionException(NetProperties.getInstance().getSessionExcepitonStatus(),
						NetProperties.getInstance().getSessionExceptionMessage());
			}
			NetProperties.getInstance().setArrivalCallAction(arrivalCallAction);
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	@Override
	public void setDriveMode(boolean driveMode) throws DeviceException, SessionException {
		Logging.getInstance().putMethod(this, "setDriveMode", String.valueOf(driveMode));

		if (ModuleProperties.getInstance().getDeviceException()) {
			throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());
		} else if (NetProperties.getInstance().getSessionException()) {
			throw new SessionException(NetProperties.getInstance().getSessionExcepitonStatus(),
					NetProperties.getInstance().getSessionExceptionMessage());
		}

		// Both the static field and NetProperties are updated, so an instance constructed later
		// reads the same value back.
		VoiceControllerImpl.driveMode = driveMode;
		NetProperties.getInstance().setDriveMode(driveMode);
	}

	@Override
	public void setCallWaiting(boolean callWaiting)
			throws SessionException, RegulationException, ExternalStatusException {
		// The gate reads NetProperties, not the static field this method writes, so passing false
		// here does not make later calls fail this check. Checks run in order: call-waiting
		// property, regulation bit 1 (a regulation of 3 throws, 2 passes), UIM presence, then the
		// session fault flag.
		if (NetProperties.getInstance().getCallWaiting() == false) {
			throw new SessionException();
		} else if ((ModuleProperties.getInstance().getRegulation() & 1) != 0) {
			throw new RegulationException();
		} else if (ModuleProperties.getInstance().getUIM() == false) {
			throw new ExternalStatusException(ModuleProperties.getInstance().getExternalStatusExceptionStatus(),
					ModuleProperties.getInstance().getExternalStatusExceptionMessage());
		} else if (NetProperties.getInstance().getSessionException()) {
			throw new SessionException(NetProperties.getInstance().getSessionExcepitonStatus(),
					NetProperties.getInstance().getSessionExceptionMessage());
		} else {
			VoiceControllerImpl.callWaiting = callWaiting;
		}
	}

	@Override
	public void changeHoldStatus() throws SessionException, CommunicationFailureException {
		Logging.getInstance().putMethod(this, "changeHoldStatus");

		// Hold switching needs the static call-waiting flag set by setCallWaiting or the
		// constructor.
		if (callWaiting == false) {
			throw new SessionException();
		} else if (NetProperties.getInstance().getSessionException()) {
			throw new SessionException(NetProperties.getInstance().getSessionExcepitonStatus(),
					NetProperties.getInstance().getSessionExceptionMessage());
		} else if (ModuleProperties.getInstance().getCommunicationFailureException()) {
			throw new CommunicationFailureException(
					ModuleProperties.getInstance().getCommunicationFailureExceptionStatus(),
					ModuleProperties.getInstance().getCommunicationFailureExceptionMessage());
		}

		// The lock is this instance, so it serializes hold switching with createSession on the
		// same controller.
		synchronized (this) {
			VoiceSession connectedSession = (VoiceSession) getConnectedSession();

			if (connectedSession != null) {
				// 現在通話中の回線に対して、ホールド要求を行い、ホールド中回線もしくはホールド待ち受け中回線を検索する。最初
				// の１回線に対してリシーブまたはトークを行い、ステータスを通話中へ変更する。以下が実施された場合、エラーレスポンスを返信する。
				// ・ホールド中回線もしくはホールド待ち受け中回線がない場合

				VoiceSession anotherSession = (VoiceSession) getAnotherSession(connectedSession);

				// A second session with call status 1 is swapped in: the connected one goes to
				// hold and the other to talking.
				if (anotherSession != null && anotherSession.getCallStatus() == 1) {
					connectedSession.forceToHold();
					anotherSession.forceToTalking();
				} else {
					// Otherwise the first session with connected status 2 is taken; manner mode
					// type 1 refuses it with SessionException, any other type holds the current
					// call and receives that session. With no such session, SessionException
					// follows.
					for (int i = 0; i < sessionList.size(); i++) {
						VoiceSession voiceSession = (VoiceSession) sessionList.get(i);

						if (voiceSession.getConnectedStatus() == 2) {
							if (voiceSession.getMannerModeType() == 1) {
								throw new SessionException();
							} else {
								connectedSession.forceToHold();
								voiceSession.receive();
								return;
							}
						}
					}

					throw new SessionException();
				}
			} else {
				// HOLDING状態の回線を検索し、見つからない場合エラーレスポンスを返信。
				// 最初に見つかった回線に対してトークを行い、ステータスを通話中へ変更する。

				for (int i = 0; i < sessionList.size(); i++) {
					VoiceSession voiceSession = (VoiceSession) sessionList.get(i);

					// With nothing connected, the first session with call status 1 that has no
					// other active session beside it is moved to talking; for list [A status 1, B
					// status 0], A qualifies because B's connected status is 0.
					if (voiceSession.getCallStatus() == 1
							&& getAnotherSession(voiceSession) == null) {
						voiceSession.forceToTalking();
						return;
					}
				}

				throw new SessionException();
			}
		}
	}

	@Override
	public int getReceiverVolume() throws DeviceException, SessionException {
		Logging.getInstance().putMethod(this, "getReceiverVolume");

		// Every getter below checks the device flag first, then the session flag, and returns
		// state only when both are clear.
		if (ModuleProperties.getInstance().getDeviceException()) {
			throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());
		} else if (NetProperties.getInstance().getSessionException()) {
			throw new SessionException(NetProperties.getInstance().getSessionExcepitonStatus(),
					NetProperties.getInstance().getSessionExceptionMessage());
		} else {
			return receiverVolume;
		}
	}

	@Override
	public boolean isSenderVolumeMute() throws SessionException {
		Logging.getInstance().putMethod(this, "isSenderVolumeMute");

		// Only the session flag is checked here; the device flag is not consulted.
		if (NetProperties.getInstance().getSessionException()) {
			throw new SessionException(NetProperties.getInstance().getSessionExcepitonStatus(),
					NetProperties.getInstance().getSessionExceptionMessage());
		} else {
			VoiceSession voiceSession = (VoiceSession) getConnectedSession();
			// A connected session's own mute state takes precedence over the stored field.
			if (voiceSession != null) {
				return voiceSession.isMute();
			} else {
				return senderVolumeMute;
			}
		}
	}

	@Override
	public boolean isEchoCanceller() throws DeviceException, SessionException {
		Logging.getInstance().putMethod(this, "isEchoCanceller");

		if (ModuleProperties.getInstance().getDeviceException()) {
			throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());
		} else if (NetProperties.getInstance().getSessionException()) {
			throw new SessionException(NetProperties.getInstance().getSessionExcepitonStatus(),
					NetProperties.getInstance().getSessionExceptionMessage());
		}

		return echoCanceller;
	}

	@Override
	public boolean isNoiseCanceller() throws DeviceException, SessionException {
		Logging.getInstance().putMethod(this, "isNoiseCanceller");

		if (ModuleProperties.getInstance().getDeviceException()) {
			throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());
		} else if (NetProperties.getInstance().getSessionException()) {
			throw new SessionException(NetProperties.getInstance().getSessionExcepitonStatus(),
					NetProperties.getInstance().getSessionExceptionMessage());
		}

		return noiseCanceller;
	}

	@Override
	public int getArrivalCallAction() throws DeviceException, SessionException {
		Logging.getInstance().putMethod(this, "getArrivalCallAction");

		if (ModuleProperties.getInstance().getDeviceException()) {
			throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());
		} else if (NetProperties.getInstance().getSessionException()) {
			throw new SessionException(NetProperties.getInstance().getSessionExcepitonStatus(),
					NetProperties.getInstance().getSessionExceptionMessage());
		}

		// Read from NetProperties rather than a field, so every controller instance sees the same
		// value.
		return NetProperties.getInstance().getArrivalCallAction();
	}

	@Override
	public boolean isDriveMode() throws DeviceException, SessionException {
		Logging.getInstance().putMethod(this, "isDriveMode");

		if (ModuleProperties.getInstance().getDeviceException()) {
			throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());
		} else if (NetProperties.getInstance().getSessionException()) {
			throw new SessionException(NetProperties.getInstance().getSessionExcepitonStatus(),
					NetProperties.getInstance().getSessionExceptionMessage());
		}

		return driveMode;
	}

	@Override
	public Session createSession(String destination) throws SessionException {
		Logging.getInstance().putMethod(this, "createSession", destination);

		// Validation order: null gives NullPointerException, a malformed number gives
		// IllegalArgumentException, and an excluded number gives SessionException.
		if (destination == null) {
			throw new NullPointerException();
		} else if (NetProperties.isTelephonNumber(destination) == false) {
			throw new IllegalArgumentException();
		} else if (exclusionNumberList.contains(destination)) {
			throw new SessionException();
		}

		Session newSession = null;
		// Lookup and insertion happen under one lock, so two calls on this controller with the
		// same destination return one session and add one entry.
		synchronized (this) {
			// destinationと等しい電話番号を持ったセッションがすでに存在しているか探す。
			for (int i = 0; i < sessionList.size(); i++) {
				Session session = sessionList.get(i);

				if (session.getDestination().equals(destination)) {
					// An existing session is returned unchanged and keeps the listener attached
					// when it was first created, possibly by another controller instance.
					return session;
				}
			}

			newSession = new VoiceSession(destination);
			sessionList.add(newSession);
			// The listener is attached after insertion, still inside the lock.
			newSession.setListener(sessionListener);
		}

		return newSession;
	}

	@Override
	public void setModemControllerListener(ModemControllerListener modemControllerListener) {
		Logging.getInstance().putMethod(this, "setModemControllerListener",
				modemControllerListener == null ? null : modemControllerListener.toString());

		this.modemControllerListener = modemControllerListener;
	}

	public void setModemControllerTerminalListener(ModemControllerTerminalListener terminalListener) {
		this.terminalListener = terminalListener;
	}

	@Override
	public Session getConnectedSession() {
		Logging.getInstance().putMethod(this, "getConnectedSession");

		// Call status 0 marks the connected session; the first such entry wins, and an empty list
		// gives null.
		for (int i = 0; i < sessionList.size(); i++) {
			VoiceSession voiceSession = (VoiceSession) sessionList.get(i);
			if (voiceSession.getCallStatus() == 0) {
				return voiceSession;
			}
		}

		return null;
	}

	private boolean isAvailableFunction(int function) {
		// Linear scan; a duplicate code in the array changes nothing.
		for (int i = 0; i < availableFunction.length; i++) {
			if (availableFunction[i] == function) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the first other session whose connected status is nonzero. For list [A status 2, B
	 * status 0], passing B returns A, while passing A returns null because B's status is 0.
	 */
	public static Session getAnotherSession(Session session) {
		for (int i = 0; i < sessionList.size(); i++) {
			Session anotherSession = sessionList.get(i);

			if (session.equals(anotherSession) == false
					&& anotherSession.getConnectedStatus() != 0) {
				return anotherSession;
			}
		}

		return null;
	}

	/**
	 * Returns true when the arriving session was accepted or handled, false when it was refused.
	 * The connected status of the other session picks the branch.
	 */
	public boolean incomingCall(Session session) throws SessionException {
		VoiceSession voiceSession = (VoiceSession) session;
		VoiceSession anotherSession = (VoiceSession) getAnotherSession(voiceSession);
		int anotherSessionStatus = 0;

		// An arriving session already in connected status 2 is only announced to the modem
		// controller listener; its state is left unchanged.
		if (voiceSession.getConnectedStatus() == 2) {
			// ホールド中の発信者から着信があった場合の処理
			if (modemControllerListener != null) {
				modemControllerListener.onReceived(this, voiceSession);
			}
			return true;
		} else {
			if (anotherSession != null) {
				// Since getAnotherSession only returns sessions with nonzero connected status,
				// this stays 0 exactly when there is no other session.
				anotherSessionStatus = anotherSession.getConnectedStatus();
				// 通話中に着信があった場合の処理
				// キャッチホンサービス未契約時
				if (callWaiting == false) {
					Logging.getInstance().printTerminalMessage("キャッチフォンサービス停止中");

					return false;
				} else {
					// A SessionException from isDriveMode propagates to the caller; a
					// DeviceException is caught and normal handling continues.
					try {
						// 自動応答・リダイレクトが行われる前に通話中着信を上げること。
						if (isDriveMode()) {
							// ドライブモード時
							// 着信要求に対してINCOMING状態に変更する。
							voiceSession.incoming();
							if (modemControllerListener != null) {
								modemControllerListener.onReceived(this, voiceSession);
							}
							return true;
						}
					} catch (DeviceException deviceexception) {
						// ドライブモードが取得できない場合は通常の着信処理を続ける
					}
				}
			}

			// Other line in status 1 or 2: refused.
			if (anotherSessionStatus == 2
					|| anotherSessionStatus == 1) {
				return false;
			} else if (anotherSessionStatus == 0) {
				voiceSession.incoming();
				if ( null != modemControllerListener ) {
					modemControllerListener.onReceived(this, voiceSession);
				}
				return true;
			} else {
				// Action 3 always rings; 1 auto-answers when the answering service is on; 2
				// rejects; 0 redirects when the redirect service is on and a number is set.
				// Otherwise it rings. A CommunicationFailureException is printed and swallowed, so
				// the result is still true, and any other action value does nothing and still
				// returns true.
				switch (NetProperties.getInstance().getArrivalCallAction()) {
				case 3:
					voiceSession.incoming();
					if ( null != modemControllerListener ) {
						modemControllerListener.onReceived(this, voiceSession);
					}
					break;
				case 1:
					if (NetProperties.getInstance().getAnsweringService()) {
						try {
							voiceSession.sendAnswering(false);
						}catch (CommunicationFailureException e) {
							e.printStackTrace();
						}
					} else {
						voiceSession.incoming();
						if ( null != modemControllerListener ) {
							modemControllerListener.onReceived(this, voiceSession);
						}
					}
					break;
				case 2:
					voiceSession.reject(false);
					break;
				case 0:
					if (NetProperties.getInstance().getRedirectService() && NetProperties.getInstance().getRedirectNumber() != null) {
						try {
							voiceSession.redirect(false);
						} catch (CommunicationFailureException e) {
							e.printStackTrace();
						}
					} else {
						voiceSession.incoming();
						if ( null != modemControllerListener ) {
							modemControllerListener.onReceived(this, voiceSession);
						}
					}
					break;
				}

				return true;
			}
		}
	}

	/**
	 * Thin delegates that forward to the session's own transition methods.
	 */
	public void receive(VoiceSession session) {
		session.received();
	}

	public void disconnect(VoiceSession session) throws SessionException {
		session.disconnect();
	}

	public void guidance(VoiceSession session) {
		session.guidance();
	}

	/**
	 * Reads the outer controller's listener fields at event time, so listeners set after a session
	 * was created still receive its events.
	 */
	class MySessionListener implements SessionListener {
		VoiceController voiceController = null;
		MySessionListener(VoiceController voiceController) {
			this.voiceController = voiceController;
		}
		@Override
		public void onIncoming(Session session) {
			if ( null != modemControllerListener ) {
				modemControllerListener.onChangedStatus(voiceController, session);
			}
		}

		@Override
		public void onSend(Session session) {
			// For a send event the terminal listener is told first, then the modem listener; the
			// reject and disconnect events below use the opposite order.
			if ( null != terminalListener ) {
				terminalListener.onSend(voiceController, session);
			}
			if ( null != modemControllerListener ) {
				modemControllerListener.onChangedStatus( voiceController, session);
			}
		}


		@Override
		public void onReject(Session session) {
			if ( null != modemControllerListener ) {
				modemControllerListener.onChangedStatus(voiceController, session);
			}
			if ( null != terminalListener ) {
				terminalListener.onReject(voiceController, session);
			}
		}

		@Override
		public void onReceive(Session session) {
			// The stored mute choice is reapplied to every session before listeners are told, so a
			// mute chosen before the call connected takes effect.
			for (Session s : sessionList) {
				((VoiceSession) s).setMute(senderVolumeMute);
			}

			if (modemControllerListener != null) {
				modemControllerListener.onChangedStatus(voiceController, session);
			}

			if ( null != terminalListener ) {
				terminalListener.onReceive(voiceController, session);
			}
		}

		@Override
		public void onReceived(Session session) {
			for (Session s : sessionList) {
				((VoiceSession) s).setMute(senderVolumeMute);
			}

			if (modemControllerListener != null) {
				modemControllerListener.onChangedStatus(voiceController, session);
			}
		}

		@Override
		public void onSendAnswering(Session session) {
			// Answering, hold and DTMF events reach only the terminal listener.
			if ( null != terminalListener ) {
				terminalListener.onSendAnswering(voiceController, session);
			}
		}

		@Override
		public void onHold(Session session) {
			if ( null != terminalListener ) {
				terminalListener.onHold(voiceController, session);
			}
		}

		@Override
		public void onDisconnect(Session session) {
			if ( null != modemControllerListener ) {
				modemControllerListener.onChangedStatus(voiceController, session);
			}
			if ( null != terminalListener ) {
				terminalListener.onDisconnect(voiceController, session);
			}
		}

		@Override
		public void onDisconnected(Session session) {
			if ( null != modemControllerListener ) {
				modemControllerListener.onChangedStatus(voiceController, session);
			}
		}

		@Override
		public void onDTMF(Session session, String dtmf) {
			if ( null != terminalListener ) {
				terminalListener.onDTMF( voiceController, session, dtmf);
			}
		}

		@Override
		public void onGuidance(Session session) {
			// The modem controller listener must implement VoiceControllerListener, or this cast
			// throws ClassCastException.
			if ( null != modemControllerListener ) {
				( (VoiceControllerListener)modemControllerListener ).onReceivingGuidance(voiceController, (VoiceSession)session);
			}
		}
	}
}
