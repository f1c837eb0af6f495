package java.lang;

/**
 * Code to be run by a thread. Thread.start hands the target to the VM, which calls run.
 */
public interface Runnable {
	public void run();
}
