/*
 * Java wrappers around native routines that convert bytes in a charset, described by charsetTable,
 * into UCS-2 chars. getUcs2Count returns how many chars the bytes would produce. getUcs2 converts
 * into dest and returns a packed long. Both wrappers report a negative native result as an
 * IOException whose message is that number. The native methods can also throw
 * NullPointerException, IndexOutOfBoundsException or UnsupportedEncodingException, and the
 * wrappers pass these on unchanged.
 */
package jp.co.belsabex.io;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Charset
{
    public static int getUcs2Count(byte[] src,
                                   int srcOff,
                                   int srcLen,
                                   byte[] charsetTable)
                                    throws NullPointerException,
                                            IndexOutOfBoundsException,
                                            UnsupportedEncodingException,
                                            IOException
    {
        int count = rawGetUcs2Count(src,
                                    srcOff,
                                    srcLen,
                                    charsetTable);
        // A negative count is an error code, not a length.
        if (count < 0) {
            throw new IOException(Integer.toString(count));
        }
        return count;
    }

    public static long getUcs2(byte[] src,
                               int srcOff,
                               int srcLen,
                               char[] dest,
                               int destOff,
                               int destLen,
                               byte[] charsetTable)
                                throws NullPointerException,
                                        IndexOutOfBoundsException,
                                        UnsupportedEncodingException,
                                        IOException
    {
        long result = rawGetUcs2(src,
                                 srcOff,
                                 srcLen,
                                 dest,
                                 destOff,
                                 destLen,
                                 charsetTable);
        // The cast keeps the low 32 bits, which are checked as the count of source bytes used. The
        // whole long, including its high half, is returned unchanged.
        int srcUsed = (int)(result & 0xFFFFFFFF);
        if (srcUsed < 0) {
            throw new IOException(Integer.toString(srcUsed));
        }
        return result;
    }

    private static native int rawGetUcs2Count(byte[] src,
                                              int srcOff,
                                              int srcLen,
                                              byte[] charsetTable)
                                            throws NullPointerException,
                                                    IndexOutOfBoundsException,
                                                    UnsupportedEncodingException;
    private static native long rawGetUcs2(byte[] src,
                                          int srcOff,
                                          int srcLen,
                                          char[] dest,
                                          int destOff,
                                          int destLen,
                                          byte[] charsetTable)
                                            throws NullPointerException,
                                                    IndexOutOfBoundsException,
                                                    UnsupportedEncodingException;

    public static native void checkSupported(byte[] charsetTable);
}
