/*
 * String key/value table stored in Hashtable, with an optional second table consulted when a key
 * is missing. getProperty checks this table first, then the defaults, then the caller's fallback.
 * load fills this table from text, one key and value per line.
 */
package java.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * java.util.Properties
 */
public class Properties extends Hashtable<Object, Object> {
	protected Properties defaults;

	public Properties() {
		super();
	}

	public Properties(Properties defaults) {
		super();
		this.defaults = defaults;
	}

	public String getProperty(String key, String defaultValue) {
		String val = (String) get(key);

		if (val != null) {
			return val;
		}

		if (defaults != null) {
			val = (String) defaults.get(key);

			if (val != null) {
				return val;
			}
		}

		return defaultValue;
	}

	public String getProperty(String key) {
		return getProperty(key, null);
	}

	public void load(InputStream inStream) throws IOException {
		load(new InputStreamReader(inStream));
	}

	public void load(Reader reader) throws IOException {
		BufferedReader r = new BufferedReader(reader);
		String line;
		int idx;

		while ((line = r.readLine()) != null) {
			//escape: backslash and colon
			for (idx = 0; (idx = line.indexOf('\\', idx)) != -1 && idx + 1 < line.length(); idx++) {
				char c = line.charAt(idx+1);
				if (c == '\\' || c == ':') {
					// A backslash pair collapses to its second character, so "a\:b" becomes "a:b";
					// idx then steps past the kept character so it is not reprocessed.
					line = line.substring(0, idx) + c + line.substring(idx+2);
				}
			}

			String trimed = line.trim();

			// Blank lines and lines starting with # or ! are skipped as comments.
			if (trimed.length() == 0 || trimed.charAt(0) == '#' || trimed.charAt(0) == '!') {
				continue;
			}

			StringTokenizer st = new StringTokenizer(trimed, " ");
			String key = st.nextToken().trim();
			String val = "";

			if (st.hasMoreTokens()) {
				// Newline never occurs in a readLine result, so this takes the rest of the line;
				// e.g. "name  John Smith" gives key "name" and value "John Smith".
				val = st.nextToken("\n").trim();
			}

			put(key, val);
		}
	}
}
