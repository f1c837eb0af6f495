/*
 * Stream connection whose baud rate can be read and set.
 */
package jp.co.belsabex.micro.io;

public interface CommConnection extends StreamConnection
{
    public int getBaudRate();
    
    public int setBaudRate(int baudrate);
}
