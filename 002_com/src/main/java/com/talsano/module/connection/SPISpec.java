package com.talsano.module.connection;

import java.util.ArrayList;
import java.util.List;

/**
 * Display of a feature of SPI function.<br>
 *
 */
public final class SPISpec
{
  /** Master mode **/
  public static final int MODE_MASTER = 1;

  /** Slave mode **/
  public static final int MODE_SLAVE = 2;

  /** SPI station **/
  private int mode;

  /** List of SPI clock frequency **/
  private List<Long> freqList = new ArrayList<Long>();

  /**
   * Character string, which expresses SPI: "SPI" followed by the index,
   * padded to at least two digits.
   */
  private String deviceName = "SPI";

  /**
   * Constructor.
   *
   * @param comm SPI station
   * @param frequencies List of SPI clock frequency
   * @param index Index
   */
  SPISpec(int comm, List<Long> frequencies, int index)
  {
    mode = comm;
    // The frequencies are copied, so later changes to the caller's list do not affect this spec.
    for(int i = 0; i < frequencies.size(); i++)
      freqList.add(frequencies.get(i));

    // Pads to two digits: index 3 gives "SPI03", while index 12 gives "SPI12".
    if(index < 10)
      deviceName = deviceName + "0";

    deviceName = deviceName + String.valueOf(index);
  }

  /**
   * Gets SPI station.
   *
   * @return SPI station
   */
  public int getCommMode()
  {
    return mode;
  }

  /**
   * Gets the frequency that SPI operates.
   *
   * @return A copy of the list of the frequencies
   */
  public List<Long> getClockFrequencyList()
  {
    // Returns a copy, so changing it does not alter the spec.
    List<Long> list = new ArrayList<Long>();
    for(int i = 0; i < freqList.size(); i++)
      list.add(freqList.get(i));

    return list;
  }

  /**
   * Gets device name of effective SPI.
   *
   * @return Device name
   */
  public String getDeviceName()
  {
    return deviceName;
  }
}
