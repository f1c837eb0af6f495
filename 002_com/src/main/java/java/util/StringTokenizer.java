/*
 * Splits a string into tokens separated by any character of a delimiter set. hasMoreTokens finds
 * the next token's start and end and caches them in expectpos_ and expectend_. nextToken returns
 * that substring, moves pos_ to its end and clears the cache, so repeated hasMoreTokens calls do
 * no extra scanning.
 */
package java.util;

/**
 * java.util.StringTokenizer
 */
public class StringTokenizer implements Enumeration<Object> {
	private final String	str_;
	private String			delims_;
	private final boolean	returnDelims_;
	private int				pos_;
	/**
	 * A value of -1 means no token is cached.
	 */
	private int				expectpos_ = -1;
	private int				expectend_;

	public StringTokenizer(String str, String delim) {
		str_ = str;
		delims_ = delim;
		returnDelims_ = false;
	}

	public StringTokenizer(String str, String delim, boolean returnDelims) {
		str_ = str;
		delims_ = delim;
		returnDelims_ = returnDelims;
	}

	/**
	 * Returns the smallest index at or after nowpos holding any delimiter, or -1 if there is none;
	 * a match exactly at nowpos returns at once, since no index can be smaller.
	 */
	private int nextDelimPos(int nowpos) {
		int rpos=-1;
		int cnt = delims_.length();
		for (int i=0; i<cnt; i++) {
			int pos = str_.indexOf(delims_.charAt(i), nowpos);
			if (pos==-1) {
				continue;
			}

			if (pos==nowpos) {
				return pos;
			}

			if (rpos==-1) {
				rpos = pos;
			} else if (rpos>pos) {
				rpos = pos;
			}
		}
		return rpos;
	}

	public boolean hasMoreTokens() {
		if (expectpos_!=-1) {
			return true;
		}

		int now = pos_;
		int len = str_.length();
		if (len <= now) {
			pos_ = len;
			return false;
		}

		int delim = nextDelimPos(now);
		if (delim != -1) {
			if (delim != now) {
				expectpos_ = now;
				expectend_ = delim;
				return true;
			}

			if (returnDelims_) {
				expectpos_ = now;
				expectend_ = now + 1;
				return true;
			}

			// Skips a run of delimiters; e.g. in "a,,b" with "," after token "a", the scan passes
			// positions 1 and 2 and finds the token at 3.
			for (++now; now < len; ++now) {
				delim = nextDelimPos(now);
				if (delim == -1) {
					expectpos_ = now;
					expectend_ = len;
					return true;
				}
				if (delim != now) {
					expectpos_ = now;
					expectend_ = delim;
					return true;
				}
			}
			pos_ = len;

			return false;
		} else {
			expectpos_ = now;
			expectend_ = len;
			return true;
		}
	}

	public String nextToken() {
		if (hasMoreTokens()) {
			String t = str_.substring(expectpos_, expectend_);
			pos_ = expectend_;
			expectpos_ = -1;
			return t;
		} else {
			throw new NoSuchElementException();
		}
	}

	public String nextToken(String delim) {
		delims_ = delim;
		// Drops any cached token so the new delimiters decide the next one.
		expectpos_ = -1;
		return nextToken();
	}

	public boolean hasMoreElements() {
		return hasMoreTokens();
	}

	public Object nextElement() {
		return nextToken();
	}
}
