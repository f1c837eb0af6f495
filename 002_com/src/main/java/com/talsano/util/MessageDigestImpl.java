/*
 * Implements the MD5 digest by forwarding to NativeMD5's shared native context. The constructor
 * starts that context, and each digest variant calls start again after reading the result, so the
 * next message begins fresh.
 */
package com.talsano.util;

public class MessageDigestImpl extends MessageDigest
{
	MessageDigestImpl()
	{
		NativeMD5.nativeMD5Start();
	}
	
    public void update(byte input)
    {
    	byte[] bb  = new byte[1];
        bb[0] = input;
    	NativeMD5.nativeMD5Update(bb, 1);
    }
    
    public void update(byte[] input, int offset, int len)
    {
    	if (input == null) {
    		throw new NullPointerException();
    	}
    	
    	// Example: with an input of length 10, offset 8 and len 3, the sum 11 exceeds 10 and the
    	// call throws.
    	if ((offset < 0) || (len < 0) || (input.length < (offset + len))) {
    		throw new ArrayIndexOutOfBoundsException();
    	}
    	
        // The native update takes only an array and a count read from index 0, so the slice is
        // copied into its own array first.
        byte [] _input = new byte [len];
        for (int i = 0; i < len; i++)
			_input[i] = input[offset + i];
        NativeMD5.nativeMD5Update(_input, len);
    }
    
    public void update(byte[] input)
    {
    	if (input == null) {
    		throw new NullPointerException();
    	}
    	
        NativeMD5.nativeMD5Update(input, input.length);
    }
    
    public byte[] digest()
    {
        byte[] digest = new byte[16];
        NativeMD5.nativeMD5Digest(digest);
        
        NativeMD5.nativeMD5Start();
        return digest;
    }
    
    public int digest(byte[] buf, int offset)
    {
    	byte [] digest = new byte [16];
    	NativeMD5.nativeMD5Digest(digest);
        
        for (int i =0; i < digest.length; i++)
		buf[offset + i] = digest[i];
        
        NativeMD5.nativeMD5Start();
        return digest.length;
    }
    
    public byte[] digest(byte[] input)
    {
    	byte[] digest = new byte[16];
    	
    	if (input == null) {
    		throw new NullPointerException();
    	}
    	
    	NativeMD5.nativeMD5Update(input, input.length);
        NativeMD5.nativeMD5Digest(digest);
        
        NativeMD5.nativeMD5Start();
    	return digest;
    }
    
    public void reset()
    {
    	NativeMD5.nativeMD5Start();
    }
}
