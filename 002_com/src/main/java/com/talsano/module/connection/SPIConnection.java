package com.talsano.module.connection;

import java.util.ArrayList;
import java.util.List;

/**
 * The class to open connections for SPI devices. It is necessary to connect for using SPI devices.<br>
 * The connection to the specified SPI device can be open by calling the method
 * (getSPIMaster() or getSPISlave()) in this class.
 *
 *
 */
public class SPIConnection implements Connectable
{
  private List<SPISpec> specList = null;
  /**
   * One-element holders. Each connection has at most one master and at most one slave, and the two
   * exclude each other.
   */
  private SPIMaster[] spiMaster = new SPIMaster[1];
  private SPISlave[] spiSlave = new SPISlave[1];

  /**
   * Constructor.<br>
   * An application cannot create this class directly.
   *
   * @param list SPI information list
   */
  SPIConnection(List<SPISpec> list)
  {
    specList = list;
    spiMaster[0] = null;
    spiSlave[0] = null;
  }

  /**
   * Get the information about SPI.
   *
   * @return A copy of the list of SPI specification information
   */
  public List<SPISpec> getSPISpec()
  {
    List<SPISpec> list = new ArrayList<SPISpec>();
    // The list is copied so callers cannot add or remove entries in the stored one. The SPISpec
    // objects themselves are shared.
    for(int i = 0; i < specList.size(); i++)
      list.add(specList.get(i));

    return list;
  }

  /**
   * Open the connection to SPI as a master device.<br>
   * Use the SPISpec as one of those got by getSPISpec() in this class.
   *
   * @param spec <p>SPI specification information</p>
   * @param settingInfo <p>SPI master setting information</p>
   * @return SPI master connection
   * @throws NullPointerException This exception occurs when null is specified for an argument
   * @throws IllegalStateException This exception occurs in calling when the instance of SPISlave
   * is generated, or when the SPI master is already started
   * @throws ConnectionException This exception occurs when the necessary privilege cannot be
   * acquired.
   */
  public synchronized SPIMaster getSPIMaster(SPISpec spec, SPIMasterSettingInfo settingInfo) throws ConnectionException
  {
    if(spec == null || settingInfo == null)
      throw new NullPointerException();

    // A master is refused once a slave has been created through this connection.
    if(spiSlave[0] != null)
      throw new IllegalStateException();

    if(spiMaster[0] == null)
    {
      spiMaster[0] = new SPIMaster(spec, settingInfo);
      // Registering the device also opens new input and output streams in SPIFunctions.
      SPIFunctions.setSPIDevice(spiMaster[0]);
    }
    else
    {
      // A repeat call returns the existing master, but only while communication is stopped. The
      // spec and settingInfo passed on that call are ignored.
      if(SPIFunctions.isStarted())
        throw new IllegalStateException();
    }

    return spiMaster[0];
  }

  /**
   * Open the connection to SPI as a slave device.<br>
   * Use the SPISpec as one of those got by getSPISpec() in this class.
   *
   * @param spec <p>SPI specification information</p>
   * @return SPI slave connection
   * @throws NullPointerException This exception occurs when null is specified for an argument
   * @throws IllegalStateException This exception occurs in calling when the instance of SPIMaster is generated
   * @throws ConnectionException This exception occurs when the necessary privilege cannot be acquired.
   */
  public synchronized SPISlave getSPISlave(SPISpec spec) throws ConnectionException
  {
    if(spec == null)
      throw new NullPointerException();

    if(spiMaster[0] != null)
      throw new IllegalStateException();

    // A repeat call returns the existing slave whether or not communication is started, and the
    // new spec is ignored.
    if(spiSlave[0] == null)
    {
      spiSlave[0] = new SPISlave(spec);
      SPIFunctions.setSPIDevice(spiSlave[0]);
    }

    return spiSlave[0];
  }
}
