/*
 * Models one voice call as a state machine over the inherited connectionStatus and the callStatus
 * field. send moves an idle session to 1, incoming sets 2, and receive or received reach 3 with
 * talking; disconnect, reject, redirect, sendAnswering and disconnected return it to 0 and idle.
 * Public operations silently do nothing when called from the wrong state, while package-private
 * methods such as incoming, received and the force methods apply transitions driven from inside
 * the package. Many failures come from flags in ModuleProperties and NetProperties, read on every
 * call, and the peer session from VoiceControllerImpl limits what send, receive and hold may do.
 * Most transitions are reported to sessionListener when one is set.
 */
package com.talsano.module.net;

import com.talsano.module.CommunicationFailureException;
import com.talsano.module.DeviceException;
import com.talsano.module.ExternalStatusException;
import com.talsano.module.ModuleProperties;
import com.talsano.module.RegulationException;
import com.talsano.win.Logging;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 音声通話のセッションを表すオブジェクトです。
 * このオブジェクトは、音声通話に関する受信、切断、保留などの動作を行います。
 *
 */
public final class VoiceSession extends Session implements VoiceExtensible {
    /**
     * Static, so one monitor is shared by every session; send and hold both lock it, so each one's
     * peer-session check and its own state change cannot interleave with the other session's.
     */
    private static Object lock = new Object();
    /**
     * Holds one of the STATUS_* values and starts as STATUS_IDLE; only the methods below change
     * it.
     */
    private int callStatus;
    /**
     * Per-session timestamps, in milliseconds, of recent non-emergency send attempts, used only by
     * the rate limit in send.
     */
    private List<Long> callList;

    /** この値の場合、通話中です。*/
    public static final int STATUS_TALKING = 0;

    /** この値の場合、保留中です。*/
    public static final int STATUS_HOLD = 1;

    /** この値の場合、着信または待機中です。*/
    public static final int STATUS_IDLE = 2;

    /** この値の場合、マナーモードではありません。*/
    public static final int MANNER_MODE_TYPE_NONE = 0;

    /** この値の場合、ドライブモードです。*/
    public static final int MANNER_MODE_TYPE_DRIVE = 1;
    
    /**
     * 緊急呼判定
     */
    private boolean bEmergency;

    /**
     * Together with CALLINTERVAL this limits sending: the fourth attempt within 180000 ms (three
     * minutes) of the oldest recorded one is refused.
     */
    private static final int MAX_SEND_COUNT = 4;
    private static final long CALLINTERVAL = 180000L;

    /**
     * Only read and written through isMute and setMute; no call operation here consults it.
     */
    private boolean mute = false;

    /**
     * Package-private, so sessions are created inside this package; a new session starts at
     * connectionStatus 0 and idle.
     */
    VoiceSession(String destination) {
        super();
        this.callStatus = STATUS_IDLE;
        this.connectionStatus = 0;
        this.destination = destination;

        // Emergency status is decided once, from the destination given here, and is never
        // recomputed.
        if(NetProperties.isEmergencyCall(destination)) {
            this.bEmergency = true;
        } else {
            this.bEmergency = false;
        }
        
        this.callList = new ArrayList<Long>();
    }

    @Override
    public String getDestination() {
        return this.destination;
    }

    /**
     * コール状態を取得します。
     * @return STATUS_TALKING, STATUS_HOLD, STATUS_IDLE
     */
    public int getCallStatus() {
        Logging.getInstance().putMethod(this, "getCallStatus");

        return this.callStatus;
    }

    /**
     * 音声通話マナーモード種別取得
     * 以下のいずれかの値が返却されます。
     * ・MANNER_MODE_TYPE_NONE -- ドライブモード未設定
     * ・MANNER_MODE_TYPE_DRIVE -- ドライブモード設定中
     * @return マナーモード種別
     */
    public int getMannerModeType() {
        Logging.getInstance().putMethod(this, "getMannerModeType");

        // Drive mode is read from NetProperties on every call rather than cached, so the result
        // follows the current setting.
        if(NetProperties.getInstance().getDriveMode()) {
            return MANNER_MODE_TYPE_DRIVE;
        }

        return MANNER_MODE_TYPE_NONE;
    }

    @Override
    public void send() throws SessionException, RegulationException, ExternalStatusException, DeviceException {
        Logging.getInstance().putMethod(this, "send");

        synchronized(lock) {
            // A second send on a session that is already active is ignored without error.
            if(this.connectionStatus != 0) return;

            // An emergency call skips the UIM check, so it can still be placed when getUIM is
            // false.
            if(this.bEmergency == false && ModuleProperties.getInstance().getUIM() == false) throw new ExternalStatusException(ModuleProperties.getInstance().getExternalStatusExceptionStatus(), ModuleProperties.getInstance().getExternalStatusExceptionMessage());

            if(ModuleProperties.getInstance().getDeviceException()) throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());
            if(NetProperties.getInstance().getSessionException()) throw new SessionException(NetProperties.getInstance().getSessionExcepitonStatus(), NetProperties.getInstance().getSessionExceptionMessage());

            // The peer may be null when no other session exists; every use below checks for that.
            VoiceSession anotherSession = (VoiceSession)VoiceControllerImpl.getAnotherSession(this);

            if (bEmergency) {
                // 緊急呼の場合、接続中の他の通話を切断
                if(anotherSession != null && anotherSession.getConnectedStatus() != 0) {
                    // If this disconnect throws SessionException, the emergency send is aborted
                    // with this session still at 0.
                    anotherSession.disconnect();
                }
            } else {
                // 緊急呼以外の場合

                // 規制中は発信NG
                if((ModuleProperties.getInstance().getRegulation() & 1) != 0) {
                    // Only the lowest bit of the regulation value is tested: a value of 2 lets the
                    // call through, while 1 or 3 blocks it.
                    throw new RegulationException();
                }

                // 既に通話中の場合
                if(anotherSession != null) {
                    // 2台目のみ（通話中の場合、エラー）
                    if(anotherSession.getCallStatus() != STATUS_HOLD
                            && anotherSession.getConnectedStatus() != 0
                            ) {
                        // A peer that is connected and not on hold blocks the call; a held peer,
                        // or one at connection status 0, passes this check.
                        throw new IllegalStateException();
                    }

                    // 2台目＋通話中だけど待機モードの場合は発信不可
                    if(NetProperties.getInstance().getCallWaiting() == false) {
                        // With call waiting off, any non-null peer refuses the call, even one that
                        // is on hold or disconnected.
                        throw new SessionException();
                    }
                }

                // 一定時間内の発信回数を制限
                long nowtime = (new Date()).getTime();
                // The timestamp is recorded before the limit is checked, so refused attempts also
                // count. With attempts at 0, 10, 20 and 30 s, the fourth removes 0 and throws
                // because 30 s is under 180 s. The list then holds 10, 20 and 30, so an attempt at
                // 40 s is refused as well.
                this.callList.add(nowtime);

                if(this.callList.size() == MAX_SEND_COUNT) {
                    long oldTime = this.callList.remove(0).longValue();

                    if((nowtime - oldTime) < CALLINTERVAL) {
                        throw new SessionException(1);
                    }
                }
            }

            // Reached only when every check has passed.
            this.connectionStatus = 1;
    	}

        // The listener is called after the lock is released, so a listener that calls back into
        // send or hold does not run while the lock is held.
        if(sessionListener != null) sessionListener.onSend(this);
    }

    @Override
    public void receive() throws SessionException {
        Logging.getInstance().putMethod(this, "receive");

        if(this.connectionStatus != 2) return;
        
        if(NetProperties.getInstance().getSessionException()) throw new SessionException(NetProperties.getInstance().getSessionExcepitonStatus(), NetProperties.getInstance().getSessionExceptionMessage());
        if(NetProperties.getInstance().getDriveMode()) throw new IllegalStateException();
        
        // 既に相手の通話が通話中の場合着信不可
        VoiceSession anotherSession = (VoiceSession)VoiceControllerImpl.getAnotherSession(this);
        if(anotherSession == null) {
            // 1台目の着信
        } else {
            // 2台目以降の着信の場合
            if(anotherSession.getCallStatus() == STATUS_TALKING) {
                throw new IllegalStateException();
            }
        }

        this.callStatus = STATUS_TALKING;
        this.connectionStatus = 3;

        if(sessionListener != null) sessionListener.onReceive(this);
    }

    @Override
    public void disconnect() throws SessionException {
        Logging.getInstance().putMethod(this, "disconnect");

        if(this.connectionStatus == 0) return;
        if (NetProperties.getInstance().getSessionException())
            throw new SessionException(NetProperties.getInstance().getSessionExcepitonStatus(),
                    NetProperties.getInstance().getSessionExceptionMessage());

        this.connectionStatus = 0;
        this.callStatus = STATUS_IDLE;

        if(sessionListener != null) sessionListener.onDisconnect(this);
    }

    /**
     * Only a connected, talking call is held; other states return quietly. The failure flags are
     * checked before taking the lock, and the peer check and state change happen inside it,
     * together with the listener call.
     */
    public void hold() throws SessionException, CommunicationFailureException {
        Logging.getInstance().putMethod(this, "hold");

        // 通話状態じゃない
        if(this.connectionStatus != 3) return;

        // 待機している場合
        if (this.callStatus != STATUS_TALKING) return;

        // 緊急通報は保留不可
        if (this.bEmergency) throw new IllegalStateException();
        if (ModuleProperties.getInstance().getCommunicationFailureException())
            throw new CommunicationFailureException(ModuleProperties.getInstance().getCommunicationFailureExceptionStatus(), ModuleProperties.getInstance().getCommunicationFailureExceptionMessage());
        if (NetProperties.getInstance().getSessionException())
            throw new SessionException(NetProperties.getInstance().getSessionExcepitonStatus(), NetProperties.getInstance().getSessionExceptionMessage());

        synchronized(lock) {
            VoiceSession anotherSession = (VoiceSession)VoiceControllerImpl.getAnotherSession(this);
            if(anotherSession != null) {
                // 既に相手の回線が保留中の場合は、保留NG
                if(anotherSession.getConnectedStatus() != 0
                        && anotherSession.getCallStatus() == STATUS_HOLD) {
                    // Only one of the two sessions may be on hold at a time, and only a connected
                    // peer counts.
                    throw new IllegalStateException();
                }
            }

            this.callStatus = STATUS_HOLD;

            if(sessionListener != null) sessionListener.onHold(this);
    	}
    }

    /**
     * Unlike hold, this skips the emergency, connection and peer checks; it only requires the call
     * to be talking, and throws otherwise.
     */
    void forceToHold() throws SessionException {
        if(this.callStatus != STATUS_TALKING) throw new SessionException();
        this.callStatus = STATUS_HOLD;
        if(sessionListener != null) sessionListener.onHold(this);
    }

    /**
     * Sets connectionStatus to 3 whatever it was before and notifies no listener; it throws only
     * if the call is already talking.
     */
    void forceToTalking() throws SessionException {
        if(this.callStatus == STATUS_TALKING) throw new SessionException();
        this.connectionStatus = 3;
        this.callStatus = STATUS_TALKING;
    }

    @Override
    public void sendDTMF(String tone) throws SessionException, CommunicationFailureException {
        Logging.getInstance().putMethod(this, "sendDTMF", tone);

        if(this.connectionStatus == 1 || (this.connectionStatus == 3 && this.callStatus == STATUS_TALKING)) {
            if (ModuleProperties.getInstance().getCommunicationFailureException())
                throw new CommunicationFailureException(ModuleProperties.getInstance().getCommunicationFailureExceptionStatus(), ModuleProperties.getInstance().getCommunicationFailureExceptionMessage());
            if (NetProperties.getInstance().getSessionException())
                throw new SessionException(NetProperties.getInstance().getSessionExcepitonStatus(), NetProperties.getInstance().getSessionExceptionMessage());

            String tonex = tone.toUpperCase();
            char[] toneArray = tonex.toCharArray();
            for (int i = 0; i < toneArray.length; i++) {
                if ((toneArray[i] < '0' || toneArray[i] > '9')
                        && toneArray[i] != '#'
                        && toneArray[i] != '*'
                        && (toneArray[i] < 'A' || toneArray[i] > 'D'))
                    throw new IllegalArgumentException();
            }

            // The listener receives the upper-cased string, not the original argument.
            if(sessionListener != null) sessionListener.onDTMF(this, tonex);
        }
    }

    @Override
    public void redirect() throws SessionException, CommunicationFailureException {
        if(this.connectionStatus != 2) return;

        this.redirect(true);
    }

    /**
     * Package-private form with no status check of its own; bListener lets the caller suppress
     * onDisconnect. A CommunicationFailureException leaves the state untouched, but the drive-mode
     * and missing-service failures reset the session to 0 and idle before throwing, so the
     * incoming call is dropped.
     */
    void redirect(boolean bListener) throws SessionException, CommunicationFailureException {
        Logging.getInstance().putMethod(this, "redirect");

        if (ModuleProperties.getInstance().getCommunicationFailureException())
            throw new CommunicationFailureException(ModuleProperties.getInstance().getCommunicationFailureExceptionStatus(), ModuleProperties.getInstance().getCommunicationFailureExceptionMessage());

        if (NetProperties.getInstance().getDriveMode()) {
            this.connectionStatus = 0;
            this.callStatus = STATUS_IDLE;
            Logging.getInstance().put("DriveMode throw IllegalStateException");
            throw new IllegalStateException();
        }

        // Redirection needs both the service flag and a non-null redirect number.
        if (NetProperties.getInstance().getRedirectService() == false || NetProperties.getInstance().getRedirectNumber() == null) {
            this.connectionStatus = 0;
            this.callStatus = STATUS_IDLE;
            Logging.getInstance().put("No redirectService throw SessionException");
            throw new SessionException();
        }

        Logging.getInstance().printTerminalMessage("Redirect");

        this.connectionStatus = 0;
        this.callStatus = STATUS_IDLE;

        if(bListener && sessionListener != null) sessionListener.onDisconnect(this);
    }

    @Override
    public void sendAnswering() throws SessionException, CommunicationFailureException {
        if(this.connectionStatus != 2) return;

        this.sendAnswering(true);
    }

    /**
     * The missing-service failure resets the session before throwing. A drive-mode refusal here
     * comes after that check and, unlike in redirect, leaves the state unchanged.
     */
    void sendAnswering(boolean bListener) throws SessionException, CommunicationFailureException {
        Logging.getInstance().putMethod(this, "sendAnswering");

        if (ModuleProperties.getInstance().getCommunicationFailureException())
            throw new CommunicationFailureException(ModuleProperties.getInstance().getCommunicationFailureExceptionStatus(), ModuleProperties.getInstance().getCommunicationFailureExceptionMessage());

        if (NetProperties.getInstance().getAnsweringService() == false) {
            this.connectionStatus = 0;
            this.callStatus = STATUS_IDLE;
            throw new SessionException();
        }

        if (NetProperties.getInstance().getDriveMode()) throw new IllegalStateException();
        Logging.getInstance().printTerminalMessage("Send answering");

        this.connectionStatus = 0;
        this.callStatus = STATUS_IDLE;

        if(bListener && sessionListener != null) sessionListener.onDisconnect(this);
    }

    @Override
    public void reject() throws SessionException {
        if(this.connectionStatus != 2) return;

        this.reject(true);
    }

    /**
     * Neither failure resets the state, so the call stays incoming and can be handled again; on
     * success, the listener gets onReject rather than onDisconnect.
     */
    void reject(boolean bListener) throws SessionException {
        Logging.getInstance().putMethod(this, "Reject");

        if (NetProperties.getInstance().getSessionException())
            throw new SessionException(NetProperties.getInstance().getSessionExcepitonStatus(), NetProperties.getInstance().getSessionExceptionMessage());
        if (NetProperties.getInstance().getDriveMode()) throw new IllegalStateException();
        Logging.getInstance().printTerminalMessage("reject");

        this.connectionStatus = 0;
        this.callStatus = STATUS_IDLE;

        if(bListener && sessionListener != null) sessionListener.onReject(this);
    }

    /**
     * Marks the far end as having answered an outgoing call; it is ignored unless the session is
     * dialling out (status 1).
     */
    void received() {
        if(this.connectionStatus == 1) {
            this.connectionStatus = 3;
            this.callStatus = STATUS_TALKING;
            if(sessionListener != null) sessionListener.onReceived(this);
        }
    }

    /**
     * Handles a hang-up from the far end; an already idle session triggers no second notification.
     */
    void disconnected() {
        if(this.connectionStatus == 0) return;

        this.callStatus = STATUS_IDLE;
        this.connectionStatus = 0;

        if(sessionListener != null) sessionListener.onDisconnected(this);
    }

    /**
     * Sets status 2 without checking the current state, so it also overwrites an active call.
     */
    void incoming() {
        this.connectionStatus = 2;
        if(sessionListener != null) sessionListener.onIncoming(this);
    }

    /**
     * Changes no state; it only forwards to the listener.
     */
    void guidance() {
        if(sessionListener != null) sessionListener.onGuidance(this);
    }

    boolean isMute() {
        return mute;
    }
    
    void setMute(boolean val) {
        mute = val;
    }
}
