/*
 * Native timer calls: create returns an id that Timer treats as failed when it is -1; the others
 * act on that id and report success.
 */
package com.talsano.util;

import jp.co.belsabex.avm.SimpleNative;

/**
 * Timerをサポートするためのネイティブメソッドです。
 * 
 */
class NativeTimer implements SimpleNative
{
    static public native int nativeCreateTimer(int b, int ms, boolean repeat);
    static public native int nativeSetTimer(int id, int ms, boolean repeat);
    static public native boolean nativeStartTimer(int id);
    static public native boolean nativeStopTimer(int id);
    static public native boolean nativeDeleteTimer(int id);
}
