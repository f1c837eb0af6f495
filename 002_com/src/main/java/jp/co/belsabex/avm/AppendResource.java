/*
 * Looks up a named resource inside the byte array given at construction and returns its bytes.
 * getByteArray asks native code for the resource's address and length, then reads that range
 * through Memory.getByteArray.
 */
package jp.co.belsabex.avm;

public class AppendResource
{
    private byte[]  src = null;
    
    public AppendResource(byte[] data_base_array)
    {
        if (data_base_array == null) {
            throw new NullPointerException();
        }
        
        src = data_base_array;
    }
    
    
    public byte[]   getByteArray(String name)
    {
        byte[]      ans = null;

        int[]       address_and_length = new int[2];

        // A result of 0 means the name was found and both slots were filled; any other result
        // leaves ans null.
        if (nativeGetAddressAndLength(src, address_and_length, name) == 0)
        {
            ans = Memory.getByteArray(
                    address_and_length[0],
                    address_and_length[1]);
        }
        
        return  ans;
    }
    
    
    private native int nativeGetAddressAndLength(
            byte[]  arr,
            int[]   address_and_length,
            String  name);
}
