/*
 * Static native accessors that write and read short and int values at a byte offset inside a Java
 * byte array; the package-private constructor keeps other packages from making instances.
 */
package jp.co.belsabex.avm;

public class Array {
    Array() {}
    
    public static native void  setShort(
            byte[]  arr,
            int     off,
            short   v);
    
    public static native void  setInt(
            byte[]  arr,
            int     off,
            int     v);
    
    public static native short getShort(
            byte[]  arr,
            int     off);
    
    public static native int   getInt(
            byte[]  arr,
            int     off);
}
