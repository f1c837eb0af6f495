package com.talsano.module.connection;

import java.io.IOException;

/**
 * The class to configure SPI communication and to communicate with external SPI slave devices
 * as a master device.<br>
 * It has communication forms of full duplex and combination form.<br>
 * When this class is used, an instance is obtained from SPIConnection.<br>
 * Please refer to SPIConnection about the method for acquisition.
 *
 */
public class SPIMaster extends SPIDevice
{
  private SPISpec spec;
  private SPIMasterSettingInfo settingInfo;

  SPIMaster(SPISpec s, SPIMasterSettingInfo si)
  {
    // Only MODE_SLAVE is rejected, so a MODE_MASTER spec is accepted.
    if(s.getCommMode() == SPISpec.MODE_SLAVE)
      throw new IllegalArgumentException();

    spec = s;
    // settingInfo is kept by reference, so later changes to that object are seen here.
    settingInfo = si;
  }

  /**
   * SPI communication will be enabled.
   */
  public void start()
  {
    // Start and stop act on the shared SPIFunctions state, not on this instance alone.
    SPIFunctions.start();
  }

  /**
   * SPI communication will be stopped.
   */
  public void stop()
  {
    SPIFunctions.stop();
  }

  /**
   * The setting of SPIMaster is changed.<br>
   * The setting can only be changed while SPI communication is stopped.
   *
   * @param si  The specified instance of SPIMasterSettingInfo
   * @throws NullPointerException This exception occurs when null is specified for the argument
   * @throws IllegalStateException This exception occurs when it is caught during operation.
   * @throws ConnectionException This exception occurs when the necessary privilege cannot be acquired
   */
  public void updateSettingInfo(SPIMasterSettingInfo si) throws ConnectionException
  {
    if(si == null)
      throw new NullPointerException();

    // Settings can change only while communication is stopped.
    if(SPIFunctions.isStarted() == true)
      throw new IllegalStateException();

    // Only the stored reference changes. Nothing is sent to the device here.
    settingInfo = si;
  }

  /**
   * SPI communications can send and receive data at the same time.
   *
   * @param data <p>The transmission data of SPI(SPIMaster/SPISlave)</p>
   * @return The reception data of SPI(SPIMaster/SPISlave)
   * @throws NullPointerException This exception occurs when null is specified for an argument
   * @throws IllegalArgumentException This exception occurs when illegal data is specified for an argument
   * @throws IllegalStateException This exception occurs when SPI communication is not started.
   * @throws IOException This exception occurs when the communication cannot be carried out
   * @throws ConnectionException This exception occurs when the necessary privilege cannot be acquired.
   */
  public byte[] sendFullduplexFormat(byte[] data) throws IOException, ConnectionException
  {
    // Argument checks come before the started check, so null or empty data is reported even while
    // stopped.
    if(data == null)
      throw new NullPointerException();
    else if(data.length == 0)
      throw new IllegalArgumentException();

    // start() is required first. SPIFunctions also refuses a second concurrent transfer.
    if(SPIFunctions.isStarted() == false)
      throw new IllegalStateException();

    return SPIFunctions.sendFullduplexFormat(data);
  }

  /**
   * Sends and received data of write and read combined format data.
   *
   * @param datas The transmission data of SPI(SPIMaster/SPISlave)
   * @return The reception data of SPI(SPIMaster/SPISlave)<br>
   * If the SPICombinedFormatData of TYPE_WRITE only is specified as sending data, null is returned.
   * @throws NullPointerException This exception occurs when null is specified for an argument.
   * @throws IllegalArgumentException This exception occurs when illegal data is specified for an argument.
   * @throws IllegalStateException This exception occurs when SPI communication is not started.
   * @throws IOException This exception occurs when the communication cannot be carried out.
   * @throws ConnectionException This exception occurs when the necessary privilege cannot be acquired.
   */
  public SPICombinedFormatData[] sendCombinedFormat(SPICombinedFormatData[] datas) throws IOException, ConnectionException
  {
    // Checks run in the same order as in sendFullduplexFormat.
    if(datas == null)
      throw new NullPointerException();
    else if(datas.length == 0)
      throw new IllegalArgumentException();

    if(SPIFunctions.isStarted() == false)
      throw new IllegalStateException();

    // Returns null when datas holds only TYPE_WRITE entries.
    return SPIFunctions.sendCombinedFormat(datas);
  }
}
