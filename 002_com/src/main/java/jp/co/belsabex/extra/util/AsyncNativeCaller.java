package jp.co.belsabex.extra.util;

/**
 * ネイティブ処理を非同期に呼び出すための
 * ヘルパークラスです。<br>
 */
public class AsyncNativeCaller extends InterruptDispatcher {

	public abstract static class Call extends InterruptReceiver {

		/**
		 * 割り込みを受け取ったときに呼び出されます。
		 * @return このメソッドはかならず true を返します。
		 */
		protected boolean notifyInterrupt(int returnValue) {
			returnValue_ = returnValue;
			synchronized ( this ) {
				done_ = true;
				notify();
			}
			return true;
		}
		public int getReturnValue() {
			return returnValue_;
		}
		/**
		 * ネイティブ呼び出しを行うインスタンス関数です。
		 * @return 戻り値
		 */
		protected abstract int action();
		private int returnValue_;
		private boolean done_;
	}
	/**
	 * ネイティブ呼び出しを非同期に実行します。
	 * @param call このインスタンスの action() で非同期処理の呼び出しを行う。
	 * @return action() の戻り値。
	 * @exception InterruptedException 呼び出しが完了する前に他のスレッドでinterrupt()が呼び出された。
	 */
	public int doCall( Call call )
		throws InterruptedException {
		registerAndAssignId( call );
		synchronized ( call ) {
			call.done_ = false;
			int ret = call.action();
			while ( !call.done_ ) {
				call.wait();
			}
			return ret;
		}
	}
}
