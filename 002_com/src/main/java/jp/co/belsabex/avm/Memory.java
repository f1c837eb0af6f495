/*
 * Native access that returns length bytes starting at the given address as a byte array.
 */
package jp.co.belsabex.avm;

public class Memory {
    Memory() {}
    
    public static native byte[] getByteArray(int address, int length);
}
