/*
 * Wraps a Runnable target and a name, and hands both to native addThread when started. A static
 * counter supplies default names of the form "Thread-n". A lock-guarded flag lets start succeed
 * only once per object. Sleeping, yielding, interrupting and joining are delegated to native
 * methods.
 */
package java.lang;

/**
 * スレッドクラス
 */
public class Thread implements Runnable{
	private Runnable target;
    private Object lockObj = new Object();
    private String name;
    /**スレッドが実行不可能であることを示すフラグです.*/
    private boolean not_startable = false;

    // 名前がデフォルトの場合、スレッドの名前に付けるカウンタ
    private static int count = 1;

    // スレッドを追加するネイティブメソッドです.
    private static native void addThread(Thread thread, Runnable target);

    // 現在のスレッドのオブジェクトを返すメソッドです.
    private static native Thread getCurrentThread();

    // スレッドを一定時間スリープさせます.
    private static native void sleepThread(int time);

    // 他のスレッドに実行を譲ります.
    private static native void yieldThread();

	/**
	 * スレッドを作成します.
	 */
	public Thread(){
		// Passing this as the target means a subclass's overridden run() is what executes; the
		// default run() does nothing.
		init(this, null);
	}

	/**
	 * スレッドを作成します.
	 * @param runnable 実行するオブジェクトを指定します.
	 */
	public Thread(Runnable runnable){
		init(runnable, null);
	}

	/**
	 * スレッドを作成します.
	 * @param runnable 実行するオブジェクトを指定します.
	 * @param name スレッドの名前を指定します.
	 */
	public Thread(Runnable runnable, String name){
		init(runnable, name);
	}

	/**
	 * スレッドを作成します.
	 * @param name スレッドの名前を指定します.
	 */
	public Thread(String name){
		init(this, name);
	}

	private void init(Runnable target, String name) {
		this.target = target;
		if (name != null) {
			this.name = name;
		}
		else {
			this.name = "Thread-" + count;
		}
		// Incremented even when a name is given, so default numbers can skip values; the static
		// counter is not synchronized.
		count++;
	}

	/**
	 * 現在の Thread オブジェクトを取得します.
	 */
	public static Thread currentThread(){
		return getCurrentThread();
	}

	/**
	 * スレッドの名前を取得します.
	 */
	public final String getName(){
		return name;
	}

	/**
	 * スレッドを中断します。
	 */
	public native void interrupt();

	/**
	 * このスレッドが終了するまで待機します。
	 */
	public final native void join() throws InterruptedException;
	public void run() {
		// 何もしない
	}

	/**
	 * 現在のスレッドを，指定された時間（ミリ秒単位）停止します。
	 * このスレッドは割り込み可能なスレッドであるため，
	 * このメソッドはInterruptedExceptionをスローする場合があります。
	 */
	public static void sleep(long millis) throws InterruptedException{
		if (millis < 0) {
			throw new IllegalArgumentException();
		}
		// The cast keeps the low 32 bits, so a value from 2^31 to 0xFFFFFFFF becomes a negative
		// int, e.g. 3000000000 becomes -1294967296.
		int time = (int) millis;
		if (millis > 0xFFFFFFFFL) {
			time = 0xFFFFFFFF; // 32ビットに収まらない値は -1 として渡す
		}
		sleepThread(time);
	}

	/**
	 * スレッドの実行を開始します.
	 */
	public void start(){
		// The check and the flag update happen under one lock, so only one of several concurrent
		// start calls proceeds. The flag is never cleared, so any later start throws
		// IllegalThreadStateException.
		synchronized (lockObj) {
			if (not_startable) {
				throw new IllegalThreadStateException();
			}
			else {
				not_startable  = true;
			}
		}
		addThread(this, target);
	}
	public static void yield() {
		yieldThread();
	}

	/**
	 * スレッドの名前を設定します。
	 */
	public void setName(String name){
		this.name = name;
	}
}
