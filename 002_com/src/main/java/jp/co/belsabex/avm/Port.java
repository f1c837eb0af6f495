/*
 * Native port input and output; the b, h and w variants read or write byte, short and int values
 * at the given port number.
 */
package jp.co.belsabex.avm;

public class Port {
    Port() {}
    
    public static native byte inb(int port);
    public static native short inh(int port);
    public static native int inw(int port);
    
    public static native void outb(int port, byte val);
    public static native void outh(int port, short val);
    public static native void outw(int port, int val);
}
