/*
 * Root class: identity equality, a native hash, the class name as text, and monitor wait and
 * notify. Each monitor method first checks natively that the caller holds this object's monitor
 * and throws IllegalMonitorStateException if not. getClass goes through Class's shared map, so
 * each call for the same class gives the same object.
 */
package java.lang;

/** 
 *	Bootstrapping 用の Object の定義です。
 *	
 */
public class Object {

	private static OutOfMemoryError outofmemoryerror = new OutOfMemoryError();

	/** 
	 *	現在のスレッドがモニタを保持しているかを調べます。
	 *	
	 */
	private final static native boolean checkMonitor(Object o);
	/** 
	 *	モニタ上で指定時間待機します。
	 *	
	 */
	private final static native void waitMonitor(Object o, int t0);
	/** 
	 *	モニタで待機しているスレッドを一つ再開させます。
	 *	
	 */
	private final static native void notifyMonitor(Object o);
	/** 
	 *	モニタで待機している全てのスレッドを再開させます。
	 *	
	 */
	private final static native void notifyMonitorAll(Object o);

	/** 
	 *	デフォルトのコンストラクタです。
	 *	
	 */
	public Object() {
	}
	/** 
	 *	指定時間待機します。0xffffffff を超える時間は -1 として渡します。
	 *	
	 */
	public final void wait(long t0) throws InterruptedException{
		// Negative times are refused before the monitor check.
		if(t0<0){
			throw new IllegalArgumentException();
		}
		if(!checkMonitor(this)){
			throw new IllegalMonitorStateException();
		}
		int t1 = (int)t0;
		if(t0>0xffffffffL){
			t1 = -1;
		}
		waitMonitor(this,t1);
	}
	/** 
	 *	モニタに無限の期限を与え待機します。
	 *	
	 */
	public final void wait() throws InterruptedException{
		// A time of 0 means wait with no deadline.
		wait(0);
	}
	/** 
	 *	待機しているスレッドを一つ再開させます。
	 *	
	 */
	public final void notify(){
		if( !checkMonitor(this) ){
			throw new IllegalMonitorStateException();
		}
		notifyMonitor(this);
	}
	/** 
	 *	待機している全てのスレッドを再開させます。
	 *	
	 */
	public final void notifyAll(){
		if(!checkMonitor(this)){
			throw new IllegalMonitorStateException();
		}
		notifyMonitorAll(this);
	}
	native String getClassName();
	public String toString() {
		return getClassName();
	}

	public boolean equals(Object o) {
		return (this == o);
	}

	public native int hashCode();

	@SuppressWarnings("unchecked")
	public final Class<?> getClass() {
		return Class.getFor(this);
	}
}
