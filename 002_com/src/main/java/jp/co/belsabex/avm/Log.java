package jp.co.belsabex.avm;

public class Log {
    Log() {}
    
    /**
     * Native console output of one byte; StdOut passes each byte as 0 to 255.
     */
    public static native void putchar(int ch);
}
