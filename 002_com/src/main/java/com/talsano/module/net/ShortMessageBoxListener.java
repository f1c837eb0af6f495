package com.talsano.module.net;

/**
 * ショートメールの受信とアウトボックスからショートメールを実際に送信した時に生成される、メッセージボックスリスナーインターフェースです。
 * 
 * @see ShortMessageBox#setShortMessageBoxListener(ShortMessageBoxListener)
 */
public interface ShortMessageBoxListener {
	/**
	 * メッセージボックスへの受信が完了した際、呼び出されます
	 * 
	 * @param registry 受信を行ったメッセージボックスインスタンス
	 * @param messageNumber メッセージボックスにおける受信したメッセージ番号
	 * 
	 * @see ShortMessageBox#setShortMessageBoxListener(ShortMessageBoxListener)
	 */
	public void onReceived(MessageBox registry, int messageNumber, ShortMessage message, boolean isBeingSent);
	
	/**
	 * アウトボックスからショートメールの送信が行われ、送信に成功した際に呼び出されます
	 * 送信に失敗した場合は呼び出されません
	 * 
	 * @param registry 送信を行ったメッセージボックスインスタンス
	 * @param messageNumber 実際に送信したメッセージの、メッセージボックスにおける送信済みメッセージ番号
	 * 
	 * @see ShortMessageBox#setShortMessageBoxListener(ShortMessageBoxListener)
	 */

	public void onSend(MessageBox registry, int messageNumber);
	
	/**
	 * ショートメールの受信の際にメッセージボックスが満杯だった場合、呼び出されます
	 * 呼び出し時、受信したショートメールは受け取り拒否されるため、対処が必要となります
	 * 
	 * @param registry 受信を行ったメッセージボックス
	 * 
	 * @see #onReceived(MessageBox, int, ShortMessage, boolean)
	 */
	public void onFull(MessageBox registry);
}
