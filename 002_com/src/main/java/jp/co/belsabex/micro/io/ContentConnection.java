/*
 * Stream connection that also reports content type, length and encoding.
 */
package jp.co.belsabex.micro.io;

public interface ContentConnection extends StreamConnection
{
    public String getType();

    public long getLength();

    public String getEncoding();
}
