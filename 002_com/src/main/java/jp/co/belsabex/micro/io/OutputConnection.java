/*
 * Connection that opens plain and data output streams; Connector's output helpers cast to this
 * type.
 */
package jp.co.belsabex.micro.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public interface OutputConnection extends Connection
{
    public DataOutputStream openDataOutputStream() throws IOException;

    public OutputStream openOutputStream() throws IOException;
}
