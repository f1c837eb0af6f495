/*
 * Native lookup that returns a named resource's bytes; the private constructor blocks instances.
 */
package jp.co.belsabex.avm;

public final class RomizeInstance {
    private RomizeInstance() {};
    
    public static native byte[] getByteArray(String resource_name);
}
