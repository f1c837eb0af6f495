/*
 * Offers an MD5-only digest API in the style of java.security.MessageDigest. getInstance lazily
 * creates a single MessageDigestImpl and returns that same object on every MD5 request, so all
 * callers share one native hashing state. One update/digest sequence must therefore finish before
 * another begins. Any other algorithm name is rejected, and the digest length and algorithm name
 * are fixed values whose reads are logged.
 */
package com.talsano.util;

import com.talsano.win.Logging;

public abstract class MessageDigest {
    /**
     * Stays null until the first MD5 request creates it; after that it is reused for the life of
     * the class.
     */
    private static MessageDigest messageDigestInstance;
    
    // Constructor
    MessageDigest() {
        
    }
    
    public static MessageDigest getInstance(String hashAlgorithmType) {
        // equals is called on the argument, so a null name throws NullPointerException.
        if (hashAlgorithmType.equals(HASH_ALGORITHM_TYPE_MD5)) {
            if (messageDigestInstance == null) {
                messageDigestInstance = new MessageDigestImpl();
            }
            return messageDigestInstance;
        } else {
        	throw new IllegalArgumentException();
        }
    }
    
    public abstract void update(byte input);
    public abstract void update(byte[] input, int offset, int len);
    public abstract void update(byte[] input);
    public abstract byte[] digest();
    public abstract int digest(byte[] buf, int offset);
    public abstract byte[] digest(byte[] input);
    public abstract void reset();
    
    public static final String HASH_ALGORITHM_TYPE_MD5 = "MD5";
	
    public final int getDigestLength(){
    	Logging.getInstance().putMethod(this, "getDigestLength");
    	return 16;
    }
    public final String getAlgorithm() {
		Logging.getInstance().putMethod(this, "getAlgorithm");
		return HASH_ALGORITHM_TYPE_MD5;
	}
    
    /**
     * Returns false on a length mismatch or at the first differing byte, and true for two empty
     * arrays.
     */
    public static boolean isEqual(byte[] digesta, byte[] digestb) {
		if (digesta.length != digestb.length) {
			return false;
		}

		for (int i = 0; i < digesta.length; i++) {
			if (digesta[i] != digestb[i]) {
				return false;
			}
		}

		return true;
	}
}
