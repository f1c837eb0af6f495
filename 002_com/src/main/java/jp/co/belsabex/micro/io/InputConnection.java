/*
 * Connection that opens plain and data input streams; Connector's input helpers cast to this type.
 */
package jp.co.belsabex.micro.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public interface InputConnection extends Connection
{
    public DataInputStream openDataInputStream() throws IOException;

    public InputStream openInputStream() throws IOException;
}
