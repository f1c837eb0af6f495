package com.talsano.module.connection;

import java.io.IOException;

/**
 * The class to communicate with SPI master device.<br>
 * When this class is used, an instance is obtained from SPIConnection.<br>
 * Please refer to SPIConnection about the method for acquisition.
 *
 */
public class SPISlave extends SPIDevice
{
  private SPISpec spec;

  SPISlave(SPISpec s)
  {
    // Only MODE_MASTER is rejected, so a MODE_SLAVE spec is accepted.
    if(s.getCommMode() == SPISpec.MODE_MASTER)
      throw new IllegalArgumentException();

    spec = s;
  }

  /**
   * Sends and receives data of write and read combined format data.
   *
   * @param datas <p>The transmission data of SPI(SPIMaster/SPISlave）</p>
   * @return The reception data of SPI(SPIMaster/SPISlave)<br>
   * Received data is stored for each element of type SPICombinedFormatData.TYPE_READ.
   * @throws NullPointerException This exception occurs when null is specified for an argument.
   * @throws IllegalArgumentException This exception occurs when illegal data is specified for an argument.
   * @throws IOException This exception occurs when the communication cannot be carried out.
   * @throws ConnectionException This exception occurs when the necessary privilege cannot be acquired.
   */
  public SPICombinedFormatData[] sendCombinedFormat(SPICombinedFormatData[] datas) throws IOException, ConnectionException
  {
    // There is no started check here. A slave transfer may begin while stopped, and its reads then
    // wait in the input stream until started.
    if(datas == null)
      throw new NullPointerException();
    else if(datas.length == 0)
      throw new IllegalArgumentException();

    // Returns null when every entry is TYPE_WRITE.
    return SPIFunctions.sendCombinedFormat(datas);
  }

  /**
   * Interface method for interrupting the SPI communication.
   *
   * @throws IOException This exception occurs when the communication cannot be carried out
   * @throws ConnectionException This exception occurs when the necessary privilege cannot be acquired.
   * @see com.talsano.module.connection.SPIFunctions#interrupt()
   */
  public void interrupt() throws IOException, ConnectionException
  {
    // Sets the shared interrupted flag, so a running combined transfer stops between elements and
    // throws IOException.
    SPIFunctions.interrupt();
  }

  /**
   * Interface method for receiving the operation status of SPI.
   *
   * @param listener The instance of SPIListener interface
   * @throws ConnectionException This exception occurs when the necessary privilege cannot be acquired.
   * @see com.talsano.module.connection.SPIFunctions#setSPIListener(SPIListener)
   */
  public void setSPIListener(SPIListener listener) throws ConnectionException
  {
    // The listener is stored statically in SPIFunctions, so it replaces any listener set before,
    // for master or slave.
    SPIFunctions.setSPIListener(listener);
  }
}
