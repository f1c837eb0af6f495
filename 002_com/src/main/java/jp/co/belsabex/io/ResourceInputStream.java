/*
 * InputStream over a built-in resource's bytes, fetched once by RomizeInstance.getByteArray; index
 * is the next byte to read, and every read and skip call moves it forward through b.
 */
package jp.co.belsabex.io;

import java.io.IOException;
import java.io.InputStream;

import jp.co.belsabex.avm.RomizeInstance;

/**
 * リソースの入力ストリーム用クラス
 * 
 */
public final class ResourceInputStream extends InputStream
{
    private int index = 0; // 参照位置
    final byte[] b;        // バッファ

    /**
     * コンストラクタ
     * 
     * @param name リソースの URL
     * @throws IOException リソースが見つからない場合にスローされます
     */
    ResourceInputStream(final String name) throws IOException
    {
        b = RomizeInstance.getByteArray(name.substring(11));
        if (b == null) {
            throw new IOException("there is no resource:" + name);
        }
    }

    public int read() throws IOException
    {
        if(index < b.length){
            // The mask maps byte -1 to 255, so only the end of data returns -1.
            return b[index++] & 0xff;
        }
        return -1;
    }

    public int available() throws IOException
    {
        return b.length - index;
    }

    public int read(byte[] dst, int off, int len) throws IOException
    {
        if (off < 0 || len < 0 || off + len > dst.length) {
            throw new IndexOutOfBoundsException();
        }

        if (len == 0) { return 0; }

        final int readable = b.length - index;
        if (readable == 0) { return -1; }

        // Example: 10 bytes left and len=64 gives a copy of 10.
        if (len > readable) { len = readable; }

        System.arraycopy(b, index, dst, off, len);
        index += len;

        return len;
    }

    public long skip(long amount) throws IOException
    {
        int seeking = b.length - index ;
        // (int)amount is taken only when amount is below the remaining int count, so the cast
        // cannot overflow.
        seeking = (amount < seeking) ? (int)amount : seeking;
        index += seeking;
        return seeking;
    }
}
