/*
 * Static native MD5 calls without a context handle, so every caller shares one hashing state.
 */
package com.talsano.util;

import jp.co.belsabex.avm.SimpleNative;

/**
 * MD5関係のネイティブメソッド
 *
 */
class NativeMD5 implements SimpleNative
{
    public static native void nativeMD5Start();
    public static native void nativeMD5Update(byte[] data, int len);
    public static native void nativeMD5Digest(byte[] digest);
}
