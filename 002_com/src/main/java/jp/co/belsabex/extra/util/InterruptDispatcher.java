/*
 * Turns values from one Interrupt into calls on registered receivers. register adds a receiver and
 * starts a PollThread if none is running; the thread takes each value from
 * interrupt_.waitInputLong, uses its high 32 bits as a receiver id and its low 32 bits as the
 * value, and, while holding the dispatcher's monitor, notifies the first receiver with that id. A
 * receiver whose notifyInterrupt returns true is dropped. The thread ends by itself when a
 * delivery leaves the list empty, or when remove empties the list and interrupts it.
 */
package jp.co.belsabex.extra.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.belsabex.avm.Interrupt;

/**
 * ネイティブ処理からの割り込みを処理して
 * インスタンスメソッド呼び出しに変換するためのクラスです。<br>
 * 直接このクラスのインスタンスを作成して使うのではなく、<br>
 * このクラスから継承したクラスを使います。<br>
 *
 */
public class InterruptDispatcher {
	public abstract static class InterruptReceiver {

		public int getId() {
			return id_;
		}
		protected void setId( int id ) {
			id_ = id;
		}
		/**
		 * 割り込みを受け取ったときに呼び出されます。<br>
		 * @return 受け取った割り込みはこのInterruptDispatcherから削除するときはtrueを返す。<br>
		 *         そうでないときはfalseを返す。<br>
		 */
		protected abstract boolean notifyInterrupt( int returnValue );
		private int id_;
	}
	private class PollThread extends Thread {
		public void run()
		{
			for ( ; ; ) {
				try {
					long lval = interrupt_.waitInputLong();
					// For example, 0x0000000500000007 gives targetId 5 and returnValue 7.
					int returnValue = (int)(lval >>> 0);
					int targetId = (int)(lval >>> 32);
					// Holding the same monitor as register and remove keeps the list from changing
					// during iteration.
					synchronized ( InterruptDispatcher.this ) {
						// イベント待ちをしているクラスを全チェックする。
						for ( Iterator it = eventWaiters_.iterator(); it.hasNext(); ) {
							InterruptReceiver evw = (InterruptReceiver)it.next();
							if ( evw.getId() == targetId ) {
								boolean fRemove = false;
								// 項目発生
								try {
									fRemove = evw.notifyInterrupt( returnValue );
								} catch ( Throwable t ) {
									// A throwing receiver leaves fRemove false, so it stays
									// registered.
									t.printStackTrace();
								}
								if ( fRemove ) {
									// リストからこの項目を削除
									it.remove();
								}
								if ( eventWaiters_.isEmpty() ) {
									// 空っぽになったのでスレッドを終了する
									pollThread_ = null;
									return;
								}
								// Only the first receiver with a matching id is notified for each
								// value.
								break;
							}
						}
					}
				} catch ( InterruptedException ie ) {
					break;
				}
			}
		}
	}
	private final Interrupt interrupt_ = new Interrupt( true );
	private final int interruptId_ = interrupt_.getHandler();
	private final List<InterruptReceiver> eventWaiters_ = new ArrayList<InterruptReceiver>();
	private PollThread pollThread_;
	/**
	 * Ids start at Integer.MIN_VALUE and wrap from MAX_VALUE back to MIN_VALUE, so they repeat
	 * after 2^32 assignments.
	 */
	int nextId_ = Integer.MIN_VALUE;

	/**
	 * 非同期割り込みの通知を受け取るように登録します。<br>
	 * @param receiver このクラスを継承したクラス
	 */
	public synchronized void register( InterruptReceiver receiver ) {
		eventWaiters_.add( receiver );
		// A thread that ended after emptying the list set pollThread_ to null, so the next
		// registration starts a fresh one.
		if ( pollThread_ == null ) {
			pollThread_ = new PollThread();
			pollThread_.start();
		}
	}
	/**
	 * 非同期割り込みの通知を受け取るように登録します。<br>
	 * ＩＤをこのクラスが割り当てます。<br>
	 * @param receiver 登録するクラス
	 * @return このクラスが割り当てたＩＤが返ります。<br>
	 * 呼び出し側はこの値を使って非同期呼び出しが呼び出し可能です。<br>
	 */
	public synchronized int registerAndAssignId( InterruptReceiver receiver ) {
		// The id is set before register; both run under the dispatcher's monitor, so the poll
		// thread cannot match this receiver before it has its id.
		receiver.setId( nextId_ );
		register( receiver );
		if ( nextId_ == Integer.MAX_VALUE ) {
			nextId_ = Integer.MIN_VALUE;
		} else {
			nextId_++;
		}
		return receiver.getId();
	}
	/**
	 * このクラスがインスタンス化されたときに取得したネイティブ側からの
	 * 割り込みコードを取得します。
	 * そのインスタンス内ではこのコードは固定です。<br>
	 * @return この割り込みコード
	 */
	public int getInterruptId()
	{
		return interruptId_;
	}
	/**
	 * 次に割り当てるべきＩＤを取得します。
	 * @return ＩＤ
	 */
	public int getNextId()
	{
		return nextId_;
	}
	/**
	 * チェック対象から登録を削除します。<br>
	 * @param receiver 非同期割り込み通知を受け取るためのレシーバ
	 */
	public synchronized void remove( InterruptReceiver receiver )
	{
		eventWaiters_.remove( receiver );
		// ポーリングスレッドが既に自分で終了している場合がある
		if ( eventWaiters_.isEmpty() && pollThread_ != null ) {
			// Interrupting the thread ends it through the InterruptedException branch of its loop.
			pollThread_.interrupt();
			pollThread_ = null;
		}
	}
}
