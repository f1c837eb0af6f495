/*
 * IOException raised by Connector.open when neither the factory nor the resource scheme handles
 * the URL; the message is that URL.
 */
package jp.co.belsabex.micro.io;

import java.io.IOException;

/**
 * 要求された URL と一致する接続が見つけられない場合にスローされます。
 * 
 */
public class ConnectionNotFoundException extends IOException
{
    /**
     * 
     * デフォルトコンストラクタ
     */
    public ConnectionNotFoundException()
    {
    }

    /**
     * メッセージを指定するコンストラクタ
     * 
     * @param message メッセージ
     */
    public ConnectionNotFoundException(String message)
    {
        super(message);
    }
}
