/*
 * Replaces Properties.load with a line parser: each trimmed line has \\ and \: unescaped, blank
 * and # or ! lines are skipped, the first token before a space or = is the key, the rest the
 * value.
 */
package com.talsano.win;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Class that is used to read system data.
 */
public class SDKProperties extends Properties {

	@Override
	public void load(Reader reader) throws IOException {
		BufferedReader w_brd = new BufferedReader(reader);
		String wk = null;
		while((wk = w_brd.readLine()) != null){
			wk = wk.trim();
			int wi = 0;
			// C\:\\dir becomes C:\dir; wi++ steps past each kept character so it is not unescaped
			// twice.
			while (( wi = wk.indexOf('\\', wi) ) != -1 && wi+1 < wk.length()) {
				char wn = wk.charAt(wi+1);
				if (wn=='\\' || wn==':') {
					wk = wk.substring(0,wi) + wn + wk.substring(wi+2);
				}
				wi++;
			}
			if (wk.length()==0) {
				continue;
			}
			char wc = wk.charAt( 0 );
			if (wc=='#' || wc=='!') {
				continue;
			}

			// "a = b c" stores " b c", keeping the space after =.
			StringTokenizer wst = new StringTokenizer( wk , " =");
			String key = wst.nextToken();
			key = key.trim();
			String data = "";
			if (wst.hasMoreTokens()) {
			   data = wst.nextToken("\n");
			   data = data.trim();
			   if (data.charAt(0)=='=') {
				   data = data.substring( 1 );
			   }
			}
			this.put(key,data);
		}
	}
}
