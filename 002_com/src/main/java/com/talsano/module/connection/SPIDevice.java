package com.talsano.module.connection;

import java.io.IOException;

/**
 * SPI communication class.<br>
 * This class is used to communicate with external SPI devices.<br>
 * As SPI master and SPI slave have different features, it is necessary to change the usage appropriately.<br>
 * When this class is used, an instance is obtained from SPIConnection.<br>
 * Please refer to SPIConnection about the method for acquisition.
 *
 */
public abstract class SPIDevice
{
  /**
   * Package-private, so only classes in this package, such as SPIMaster and SPISlave, can extend
   * it.
   */
  SPIDevice()
  {
  }

  /**
   * This can send and receive data of write and read combined format.<br>
   * The elements of the array are processed in order; each element is written or read
   * depending on its processing type.<br>
   * After processing of one SPICombinedFormatData, the next processing is performed.
   *
   * @param datas <p>SPICombinedFormatData object array of transmission data.<br>
   * At the time of reading:SPICombinedFormatData.TYPE_READ<br>
   * At the time of writing SPICombinedFormatData.TYPE_WRITE</p>
   * @return <p>SPICombinedFormatData object array of received data.<br>
   * It holds one element for each SPICombinedFormatData.TYPE_READ element, in the list order.</p>
   * @throws IOException This exception occurs when the communication cannot be carried out.
   * @throws ConnectionException This exception occurs when the necessary privilege cannot be acquired.
   */
  public abstract SPICombinedFormatData[] sendCombinedFormat(SPICombinedFormatData[] datas) throws IOException, ConnectionException;
}
