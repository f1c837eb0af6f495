package jp.co.belsabex.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.belsabex.micro.io.StreamConnection;

/**
 * リソース接続用のクラス
 * 
 */
public class ResourceConnection implements StreamConnection
{
    private String url_; // リソースの URL

    /**
     * コンストラクタ
     * 
     * @param url リソースの URL
     */
    public ResourceConnection(final String url)
    {
        url_ = url;
    }

    public DataInputStream openDataInputStream() throws IOException
    {
        return new DataInputStream(new ResourceInputStream(url_));
    }

    public InputStream openInputStream() throws IOException
    {
        return new ResourceInputStream(url_);
    }

    /**
     * It holds no open state, so streams already opened stay usable after close.
     */
    public void close() throws IOException
    {
    }

    public DataOutputStream openDataOutputStream() throws IOException
    {
        throw new IOException(this.toString());
    }

    public OutputStream openOutputStream() throws IOException
    {
        throw new IOException(this.toString());
    }
}
