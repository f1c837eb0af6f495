package com.talsano.module.connection;

/**
 * A data structure in the format of the combination of read and write.<br>
 * This class is used for communicating with a SPI slave device or a SPI master device.
 * As the object of this class is passed to sendCombinedFormat() in SPIMaster or SPISlave,
 * read transmission and write transmission by SPI can be processed.
 * Please refer to a sendCombinedFormat() about the method of data communication.
 *
 */
public class SPICombinedFormatData
{
  /** Read processing **/
  public static final int TYPE_READ = 0;

  /** Write processing **/
  public static final int TYPE_WRITE = 1;

  /** Processing type **/
  private int processingType;

  /** Transmission data **/
  private byte[] transmissionData;

  /**
   * The constructor of SPICombinedFormatData.<br>
   * Specify processing type and transmission data.
   *
   * @param type <p>The type of processing<br>
   * SPICombinedFormatData.TYPE_READ : It uses when SPI bus will be read<br>
   * SPICombinedFormatData.TYPE_WRITE : It uses when SPI bus will be written</p>
   * @param value The byte buffer which stores data for transmission.<br>
   * At the time of the write processing, the data for transmission is stored.<br>
   * At the time of the read processing, the data for receiving is stored.
   * @throws NullPointerException This exception occurs when NULL is specified for argument.
   */
  public SPICombinedFormatData(int type, byte[] value)
  {
    // Checked before the type, so a null buffer reports NullPointerException even when the type is
    // also invalid.
    if(value == null)
      throw new NullPointerException();

    // Both setters validate, so a constructed object always holds TYPE_READ or TYPE_WRITE and a
    // non-empty buffer.
    setProcessingType(type);
    setTransmissionData(value);
  }

  /**
   * Specify processing type.
   *
   * @param type <p>The type of processing<br>
   * SPICombinedFormatData.TYPE_READ : It uses when SPI bus will be read<br>
   * SPICombinedFormatData.TYPE_WRITE : It uses when SPI bus will be written</p>
   * @throws IllegalArgumentException This exception occurs when unusual data is specified for the argument.
   */
  public void setProcessingType(int type)
  {
    if(type != TYPE_READ && type != TYPE_WRITE)
      throw new IllegalArgumentException();

    processingType = type;
  }

  /**
   * Specify transmission data.
   *
   * @param value The byte buffer which stores data for transmission.<br>
   * At the time of the write processing, the data for transmission is stored.<br>
   * At the time of the read processing, the data for receiving is stored.
   * @throws NullPointerException This exception occurs when NULL is specified for argument.
   * @throws IllegalArgumentException This exception occurs when unusual data is specified for the argument.
   */
  public void setTransmissionData(byte[] value)
  {
    if(value == null)
      throw new NullPointerException();
    
    // An empty buffer is rejected. For a read, the buffer length sets how many bytes are read, so
    // zero would read nothing.
    if(value.length == 0)
      throw new IllegalArgumentException();

    // The array is kept by reference and not copied, so later changes the caller makes to it are
    // seen here.
    transmissionData = value;
  }

  /**
   * Get processing type.
   *
   * @return The type of processing
   */
  public int getProcessingType()
  {
    return processingType;
  }

  /**
   *
   * Gets transmission data.
   *
   * @return The byte buffer which stores data for transmission.<br>
   * At the time of the write processing, the data for transmission is stored.<br>
   * At the time of the read processing, the data for receiving is stored.
   */
  public byte[] getTransmissionData()
  {
    // Returns the stored array itself, so writing into it changes this object.
    return transmissionData;
  }
}
