package jp.co.belsabex.micro.io;

import java.io.IOException;

/**
 * 接続の基底インタフェース
 * 
 */
public interface Connection
{
    /**
     * 接続を閉じます。
     * 
     * @exception IOException I/O エラーの場合にスローされます。
     */
    public void close() throws IOException;
}
