package com.talsano.module.net;

/**
 * Extends the modem listener with the guidance callback that MySessionListener.onGuidance casts
 * to.
 */
public interface VoiceControllerListener extends ModemControllerListener {
	/**
	 * ガイダンスを受信したときに通知される。
	 *
	 * @param voiceController
	 *            発生元のVoiceControllerインターフェイス。
	 * @param session
	 *            対象のセッション。
	 */
	public void onReceivingGuidance(VoiceController voiceController, VoiceSession session);
}
