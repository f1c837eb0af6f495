package java.util;

/**
 * An instant, in milliseconds since 1970-01-01T00:00:00Z.
 */
public class Date {
	private long time;

	/**
	 * The current time.
	 */
	public Date() {
		this(System.currentTimeMillis());
	}

	public Date(long time) {
		this.time = time;
	}

	public long getTime() {
		return time;
	}
}
