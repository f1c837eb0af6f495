/*
 * Linear congruential generator over a 48-bit state; every seed change and step runs under one
 * private lock.
 */
package java.util;

public class Random {
	static final long MULTIPLIER	= 0x5DEECE66DL;
	static final long ADDEND		= 0xBL;
	static final long MASK			= (1L << 48) - 1;
	long seed;

	private Object lockObj = new Object();

	public Random() {
		this(System.currentTimeMillis());
	}

	public Random(long s) {
		setSeed(s);
	}

	public void setSeed(long s) {
		synchronized (lockObj) {
			// The seed is scrambled with the multiplier and cut to its low 48 bits.
			seed = (s ^ MULTIPLIER) & MASK;
		}
	}

	protected int next(int bits) {
		synchronized (lockObj) {
			seed = (seed*MULTIPLIER + ADDEND) & MASK;
			// Returns the top `bits` bits of the state; next(32) yields bits 47 to 16.
			return (int) (seed >>> (48-bits));
		}
	}

	public int nextInt() {
		synchronized (lockObj) {
			return next(32);
		}
	}

	public long nextLong() {
		return ((long) next(32) << 32) + next(32);
	}
}
