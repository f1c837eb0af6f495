package com.talsano.module.connection;

import java.util.List;

/**
 * User settings of SPI master.
 *
 */
public class SPIMasterSettingInfo
{
  /**
   * CS mode: CS pins are kept in a forced output state and are not switched
   * automatically by sending and receiving.
   **/
  public static final int SPI_RAW_CS_MODE_FORCED = 0;

  /**
   * CS mode: CS pins are switched for each frame while send and reception is executed.
   */
  public static final int SPI_RAW_CS_MODE_FRAME = 1;

  /** Clock mode:HIGH when the clock is stopped, latching when the clock rises **/
  public static final int SPI_RAW_CLOCK_MODE_HIGH_RISING = 0;
  /** Clock mode:HIGH when the clock is stopped, latching when the clock falls **/
  public static final int SPI_RAW_CLOCK_MODE_HIGH_FALLING = 1;
  /** Clock mode:LOW when the clock is stopped, latching when the clock rises **/
  public static final int SPI_RAW_CLOCK_MODE_LOW_RISING = 2;
  /** Clock mode:LOW when the clock is stopped, latching when the clock falls **/
  public static final int SPI_RAW_CLOCK_MODE_LOW_FALLING = 3;

  /** Number of bits per frame is 8 bits **/
  public static final int SPI_RAW_FRAME_SIZE_8_BITS = 0;
  /** Number of bits per frame is 16 bits **/
  public static final int SPI_RAW_FRAME_SIZE_16_BITS = 1;
  /** Number of bits per frame is 32 bits **/
  public static final int SPI_RAW_FRAME_SIZE_32_BITS = 2;
  /** Number of bits per frame is 64 bits **/
  public static final int SPI_RAW_FRAME_SIZE_64_BITS = 3;

  /** CS head delay **/
  public static final int DELAY_TYPE_CS_HEAD = 0;

  /** CS tail delay **/
  public static final int DELAY_TYPE_CS_TAIL = 1;

  /** Delay next transmit **/
  public static final int DELAY_TYPE_NEXT_TRANSMIT = 2;

  /** Clock **/
  long frequency;

  /** Mode **/
  int clockMode;

  /** CS mode **/
  int csMode;

  /** Frame size **/
  int frameSize;

  /** Delay **/
  int[] delay = new int[3];

  /**
   * Specify frequency on SPI.<br>
   * Set any of the frequencies specified with getClockFrequencyList() in SPISpec.
   *
   * @param value Frequency on SPI
   * @throws IllegalArgumentException This exception occurs when unusual data is specified for the argument.
   */
  public void setClockFrequency(long value)
  {
    // Only frequencies of the first SPI specification are accepted
    List<Long> list = ((SPISpec)ConnectionProperties.getInstance().getSPISpecList().get(0)).getClockFrequencyList();
    // value is boxed to Long, so contains compares entries by value.
    if(list.contains(value) == false)
      throw new IllegalArgumentException();

    // On rejection, the previous frequency is kept.
    frequency = value;
  }

  /**
   * Specify clock mode.
   *
   *  <ul>
   *  <li>SPI_RAW_CLOCK_MODE_HIGH_RISING<br>
   * It outputs a pulse from state High as a clock. <br>
   * Data is latched when the clock rises.
   *  <li>SPI_RAW_CLOCK_MODE_HIGH_FALLING<br>
   * It outputs a pulse from state High as a clock. <br>
   * Data is latched when the clock falls.
   *  <li>SPI_RAW_CLOCK_MODE_LOW_RISING<br>
   * It outputs a pulse from state Low as a clock. <br>
   * Data is latched when the clock rises.
   *  <li>SPI_RAW_CLOCK_MODE_LOW_FALLING<br>
   * It outputs a pulse from state Low as a clock. <br>
   * Data is latched when the clock falls.
   * </ul>
   *
   * @param value The clock mode.<br>
   * <p>Def value: SPI_RAW_CLOCK_MODE_HIGH_RISING</p>
   * @throws IllegalArgumentException This exception occurs when unusual data is specified for the argument.
   */
  public void setClockMode(int value)
  {
    // Only the codes 0 to 3 pass. The field starts at 0, which is SPI_RAW_CLOCK_MODE_HIGH_RISING,
    // the documented default.
    if(value != SPI_RAW_CLOCK_MODE_HIGH_RISING
       && value != SPI_RAW_CLOCK_MODE_HIGH_FALLING
       && value != SPI_RAW_CLOCK_MODE_LOW_RISING
       && value != SPI_RAW_CLOCK_MODE_LOW_FALLING)
      throw new IllegalArgumentException();

    clockMode = value;
  }

  /**
   * Specify CS mode.
   *
   *  <ul>
   *  <li>SPI_RAW_CS_MODE_FORCED<br>
   * Keep CS in forced output state by not automatically interlocking with sending and receiving.
   *  <li>SPI_RAW_CS_MODE_FRAME<br>
   * Switch CS automatically for each frame.
   * </ul>
   *
   * @param value The CS mode.
   * <p>Def value: SPI_RAW_CS_MODE_FORCED</p>
   * @throws IllegalArgumentException This exception occurs when unusual data is specified for the argument.
   */
  public void setCsMode(int value)
  {
    // The field starts at 0, which is SPI_RAW_CS_MODE_FORCED, the documented default.
    if(value != SPI_RAW_CS_MODE_FORCED
       && value != SPI_RAW_CS_MODE_FRAME)
      throw new IllegalArgumentException();

    csMode = value;
  }

  /**
   * Specify the number of bits of one SPI frame.
   *
   * @param value The data frame size by SPI.
   * <p>Def value: SPI_RAW_FRAME_SIZE_8_BITS</p>
   * @throws IllegalArgumentException This exception occurs when unusual data is specified for the argument.
   */
  public void setBitsPerFrame(int value)
  {
    // The stored value is a code from 0 to 3, not a bit count. For example,
    // SPI_RAW_FRAME_SIZE_32_BITS stores 2.
    if(value != SPI_RAW_FRAME_SIZE_8_BITS
       && value != SPI_RAW_FRAME_SIZE_16_BITS
       && value != SPI_RAW_FRAME_SIZE_32_BITS
       && value != SPI_RAW_FRAME_SIZE_64_BITS)
      throw new IllegalArgumentException();

    frameSize = value;
  }

  /**
   * Set the delay of SPI function.<br>
   *
   * <ul>
   * <li>DELAY_TYPE_CS_HEAD
   *
   * <pre>
   * |←Delay→|
   * _____              ______
   *      |____________|
   * CS
   * |          2byte         |
   * ______ __________________ _____
   *      |__________________|
   * DATA
   * </pre>
   *
   * <li>DELAY_TYPE_CS_TAIL
   *
   * <pre>
   *                                  |←Delay→|
   * _____              ______                ______
   *      |____________|                      |
   * CS
   * |          2byte         |
   * ______ __________________ _____
   *      |__________________|
   * DATA
   *</pre>
   * </ul>
   *
   * The maximum value of the delay that can be specified here is ConnectionProperties.getSPIMaxDelay().
   *
   * @param delayType The delay which is set by SPI
   * @param value <p>Specified delay</p>
   * <p>Def value: 0</p>
   * @throws IllegalArgumentException This exception occurs when unusual data is specified for the argument.
   * @throws ConnectionException This exception occurs when the necessary privilege cannot be acquired.
   */
  public void setDelay(int delayType, int value) throws ConnectionException
  {
    // The delay type doubles as the array index, so the constants must stay 0, 1 and 2 to fit the
    // three slots of delay.
    if(delayType != DELAY_TYPE_CS_HEAD
      && delayType != DELAY_TYPE_CS_TAIL
      && delayType != DELAY_TYPE_NEXT_TRANSMIT)
      throw new IllegalArgumentException();

    // The upper bound is inclusive, so a value equal to getSPIMaxDelay() is accepted. Negative
    // values are rejected.
    if(value < 0 || value > ConnectionProperties.getInstance().getSPIMaxDelay())
      throw new IllegalArgumentException();

    // Delays never set stay 0, the documented default.
    delay[delayType] = value;
  }

  /**
   * Gets frequency on SPI.<br>
   *
   * @return The clock frequency set by setClockFrequency()
   */
  long getClockFrequency()
  {
    // Returns 0 until setClockFrequency() accepts a value.
    return frequency;
  }

  /**
   * Gets clock mode.
   *
   * @return The clock mode set by setClockMode()
   */
  int getClockMode()
  {
    // Returns the code from 0 to 3, which is 0 until set.
    return clockMode;
  }

  /**
   * Gets CS mode.
   *
   * @return The value of CS mode.
   */
  int getCsMode()
  {
    return csMode;
  }

  /**
   * Gets bit length of word.
   *
   * @return The value of word length mode.
   */
  int getBitsPerFrame()
  {
    // Returns the frame size code, not bits. For example, 3 means 64 bits.
    return frameSize;
  }

  /**
   * Gets delay value.
   *
   * @return Delay value(Number of samples)
   */
  int getDelay(int delayType)
  {
    // Same check as setDelay, so an unknown type gives IllegalArgumentException rather than
    // ArrayIndexOutOfBoundsException.
    if(delayType != DELAY_TYPE_CS_HEAD
      && delayType != DELAY_TYPE_CS_TAIL
      && delayType != DELAY_TYPE_NEXT_TRANSMIT)
      throw new IllegalArgumentException();

    return delay[delayType];
  }
}
