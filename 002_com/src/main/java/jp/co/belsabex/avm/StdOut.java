/*
 * An OutputStream that sends every written byte to Log.putchar. Each call holds one lock, so the
 * bytes of a single write are not interleaved with another thread's write on the same stream.
 */
package jp.co.belsabex.avm;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 標準出力
 * 書き込まれたバイトを同期してLogへ出力する。
 */
public final class StdOut extends OutputStream {
	private	final	Object	lock = new Object();

    
    @Override
    public void write(int ch) throws IOException {
    	synchronized(lock) {
            Log.putchar(ch);
    	}
    }
    
    @Override
    public void write(byte[] buf) throws IOException {
    	synchronized(lock) {
        	for(byte ch: buf) {
                // Masking turns a signed byte into 0 to 255, so -1 is passed as 255.
                Log.putchar(ch & 0xff);
            }
    	}
    }
       
    @Override
    public void write(byte[] buf, int offset, int len) throws IOException {
    	synchronized(lock) {
        	// Writes buf[offset] through buf[offset + len - 1]; len 0 writes nothing.
        	for(int i = offset; i < offset + len; i++) {
                Log.putchar(buf[i] & 0xff );
            }
    	}
    }
}
