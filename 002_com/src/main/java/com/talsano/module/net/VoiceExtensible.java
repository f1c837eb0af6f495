/*
 * Declares extra operations a voice session can offer: sending DTMF strings, redirecting,
 * auto-answering and auto-rejecting a call. Each can throw SessionException, and all but reject
 * can also throw CommunicationFailureException.
 */
package com.talsano.module.net;

import com.talsano.module.CommunicationFailureException;

public interface VoiceExtensible {
	/**
	 * 指定されたDTMF文字列を送信する。
	 *
	 * @param string
	 *            DTMF文字列。
	 */
	public void sendDTMF(String string) throws SessionException, CommunicationFailureException;

	/**
	 * リダイレクトを行う。
	 */
	public void redirect() throws SessionException, CommunicationFailureException;

	/**
	 * 電話着信に対して自動応答を行う。
	 */
	public void sendAnswering() throws SessionException, CommunicationFailureException;

	/**
	 * 電話着信に対して自動拒否を行う。
	 */
	public void reject() throws SessionException;
}
