package com.talsano.module.connection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.belsabex.extra.util.HexUtil;

/**
 * SPI communication class.<br>
 * 
 * The entity of the communication of SPI is in this class. It is called from SPIMaster or SPISlave,
 * and the instance of SPIMaster or SPISlave in use is set by setSPIDevice().
 * 
 *
 */
public class SPIFunctions
{
  /**
   * All state here is static, so one SPI link and one listener are shared by every SPIDevice in
   * the process.
   */
  private static SPIListener spiListener = null;
  private static SPICommCombinedThread combinedThread = null;
  private static SPICommFullduplexThread fullduplexThread = null;

  private static SPIDevice spiDevice = null;

  /**
   * busy is guarded by lockObj and allows one transfer at a time. A second caller gets
   * IllegalStateException instead of waiting.
   */
  static boolean busy = false;
  static Object lockObj = new Object();

  /** Instance of input stream **/
  static SPIInputStream is = null;

  /** Instance of output stream **/
  static SPIOutputStream os = null;

  static boolean started = false;

  /**
   * Set by stop() or interrupt() and checked by the worker threads between steps. It is cleared at
   * the start of each transfer.
   */
  static boolean interrupted = false;

  /**
   * Closes the shared streams. Close errors are ignored.
   */
  public static void finalize()
  {
    try
    {
      if(is != null)
        is.close();

      if(os != null)
        os.close();
    }
    catch(IOException e)
    {

    }
  }

  /**
   * Specify the instance of SPI device.
   *
   * @param spi The instance of SPI device is called from SPIMaster or SPISlave.
   */
  public static void setSPIDevice(SPIDevice spi)
  {
    // Each call closes the previous streams and opens new ones on the configured files. The input
    // file is read again from its start, and the output file is truncated.
    spiDevice = spi;

    finalize();
    is = new SPIInputStream();
    os = new SPIOutputStream();
  }

  /**
   * Sets SPIListener to receive notifications when SPI is started or stopped.
   *
   * @param listener The instance of SPIListener interface
   */
  public static void setSPIListener(SPIListener listener) throws ConnectionException
  {
    spiListener = listener;
  }

  /**
   * Starts SPI communication.This method is called from the instance of SPIDevice (SPIMaster or SPISlave).
   */
  public static void start()
  {
    if(started == false)
    {
      // The flag is set before the listener is notified, so a listener calling isStarted() already
      // sees true.
      started = true;

      if(spiListener != null && spiDevice != null)
        spiListener.onChangedStatus(spiDevice, true);
    }
  }

  /**
   * Stops SPI communication.This method is called from the instance of SPIDevice (SPIMaster or SPISlave).
   */
  public static void stop()
  {
    if(started == true)
    {
      started = false;

      if(spiListener != null && spiDevice != null)
        spiListener.onChangedStatus(spiDevice, false);

      // The flag is set before the threads are interrupted, so a woken worker sees it and stops.
      // The waiting transfer then throws IOException.
      interrupted = true;
      if(fullduplexThread != null)
        fullduplexThread.interrupt();

      if(combinedThread != null)
        combinedThread.interrupt();
    }
  }

  /**
   * Gets SPI communication start / stop status.
   *
   * @return True : Communication status is started.<br>
   * False : Communication status is not started.
   */
  public static boolean isStarted()
  {
    return started;
  }

  /**
   * SPI communications can send and receive data at the same time.
   *
   * @param data <p>The transmission data of SPI(SPIMaster/SPISlave）</p>
   * @return The reception data of SPI(SPIMaster/SPISlave)
   * @throws IOException This exception occurs when the communication cannot be carried out
   * @throws ConnectionException This exception occurs when the necessary privilege cannot be acquired.
   */
  public static byte[] sendFullduplexFormat(byte[] data) throws IOException, ConnectionException
  {
    // The privilege check runs before busy is taken, so a ConnectionException never leaves busy
    // set.
    if(ConnectionProperties.getInstance().getConnectionException() == true)
      throw new ConnectionException(ConnectionProperties.getInstance().getConnectionExceptionMessage());

    synchronized(lockObj)
    {
      if(busy == true)
        throw new IllegalStateException();
      else
        busy = true;
    }

    // Clears a stop or interrupt left over from an earlier transfer.
    interrupted = false;

    fullduplexThread = new SPICommFullduplexThread(data);
    fullduplexThread.start();

    boolean stopped;
    SPICommFullduplexThread thread;

    try
    {
      // The transfer runs on its own thread so stop() and interrupt() can wake it while this
      // caller waits.
      fullduplexThread.join();
    }
    catch(InterruptedException e)
    {
      throw new IOException();
    }
    finally
    {
      // busy is released in finally, so a failed join does not lock out later transfers.
      synchronized(lockObj)
      {
        stopped = interrupted;
        thread = fullduplexThread;
        busy = false;
      }
    }

    // After a stop, any partial reception is discarded and IOException is thrown instead.
    if(stopped == true)
      throw new IOException();
    else if(thread.error != null)
      throw thread.error;
    else
      return thread.getReceivedData();
  }

  /**
   * Sends and received data of write and read combined format data.
   *
   * @param datas  The transmission data of SPI(SPIMaster/SPISlave)
   * @return The reception data of SPI(SPIMaster/SPISlave)<br>
   * If the SPICombinedFormatData of TYPE_WRITE only is specified as sending data, null is returned.
   * @throws IOException This exception occurs when the communication cannot be carried out
   * @throws ConnectionException This exception occurs when the necessary privilege cannot be acquired.
   */
  public static SPICombinedFormatData[] sendCombinedFormat(SPICombinedFormatData[] datas) throws IOException, ConnectionException
  {
    if(ConnectionProperties.getInstance().getConnectionException() == true)
      throw new ConnectionException(ConnectionProperties.getInstance().getConnectionExceptionMessage());

    synchronized(lockObj)
    {
      if(busy == true)
        throw new IllegalStateException();
      else
        busy = true;
    }

    // Clears a stop or interrupt left over from an earlier transfer.
    interrupted = false;

    combinedThread = new SPICommCombinedThread(datas);
    combinedThread.start();

    boolean stopped;
    SPICommCombinedThread thread;

    try
    {
      combinedThread.join();
    }
    catch(InterruptedException e)
    {
      throw new IOException();
    }
    finally
    {
      synchronized(lockObj)
      {
        stopped = interrupted;
        thread = combinedThread;
        busy = false;
      }
    }

    // After a stop or interrupt, any partly filled result is discarded and IOException is thrown
    // instead.
    if(stopped == true)
      throw new IOException();
    else if(thread.error != null)
      throw thread.error;
    else
      return thread.getReceivedData();
  }

  /**
   * Stops sending and receiving combined format data forcing.<br>
   * However, it is not guaranteed to be stopped by this method.
   *
   * @throws IOException This exception occurs when the communication cannot be carried out.
   * @throws ConnectionException This exception occurs when the necessary privilege cannot be acquired.
   */
  public static void interrupt() throws IOException, ConnectionException
  {
    if(ConnectionProperties.getInstance().getConnectionException() == true)
      throw new ConnectionException(ConnectionProperties.getInstance().getConnectionExceptionMessage());

    // Only the combined-format thread is interrupted here. A full-duplex transfer is not affected.
    if(combinedThread != null)
    {
      interrupted = true;
      combinedThread.interrupt();
    }
  }

  static class SPICommFullduplexThread extends Thread
  {
    byte[] data = null;
    byte[] recvData = null;
    IOException error = null;

    SPICommFullduplexThread(byte[] d)
    {
      data = d;
      // The reception buffer has the length of the sent data, so writing 4 bytes reads back 4.
      recvData = new byte[data.length];
    }

    public byte[] getReceivedData()
    {
      return recvData;
    }

    public void run()
    {
      try
      {
        // The whole buffer is written first, and the same number of bytes is read afterwards.
        os.write(data);

        if(interrupted == true)
          return;

        // InputStream.read(byte[]) stops early when read() returns -1, and unfilled positions stay
        // 0.
        is.read(recvData);
      }
      catch(IOException e)
      {
        error = e;
      }
    }
  }

  static class SPICommCombinedThread extends Thread
  {
    SPICombinedFormatData[] data = null;
    SPICombinedFormatData[] recvData = null;
    IOException error = null;

    SPICommCombinedThread(SPICombinedFormatData[] d)
    {
      data = d;

      // Read entries are counted first so the result holds exactly one element per read. For
      // example, READ, WRITE, READ gives two.
      int recvDataCnt = 0;
      for(int i = 0; i < data.length; i++)
      {
        if(data[i].getProcessingType() == SPICombinedFormatData.TYPE_READ)
          recvDataCnt++;
      }

      // With no read entries, the result is null rather than an empty array.
      if(recvDataCnt > 0)
        recvData = new SPICombinedFormatData[recvDataCnt];
      else
        recvData = null;
    }

    public SPICombinedFormatData[] getReceivedData()
    {
      return recvData;
    }

    public void run()
    {
      try
      {
        int dataCounter = 0;
        for(int i = 0; i < data.length; i++)
        {
          // A stop or interrupt ends the loop between elements, and the remaining entries are not
          // processed.
          if(interrupted == true)
            break;

          if(data[i].getProcessingType() == SPICombinedFormatData.TYPE_READ)
          {
            // Reads as many bytes as the read entry's buffer holds. The contents of that buffer
            // are not used.
            byte[] b = new byte[data[i].getTransmissionData().length];
            is.read(b);

            // Received data goes into a new object, so the caller's read entry is left unchanged.
            recvData[dataCounter] = new SPICombinedFormatData(SPICombinedFormatData.TYPE_READ, b);
            dataCounter++;
          }
          else
          {
            os.write(data[i].getTransmissionData());
          }
        }
      }
      catch(IOException e)
      {
        // The error is printed, ends the loop and is rethrown by sendCombinedFormat.
        e.printStackTrace();
        error = e;
      }
    }
  }

  /**
   * SPI input stream
   */
  static class SPIInputStream extends InputStream
  {
    FileInputStream fis = null;

    SPIInputStream()
    {
      try
      {
        fis = new FileInputStream(ConnectionProperties.getInstance().getSPIInputFile());
      }
      catch(FileNotFoundException e)
      {
        e.printStackTrace();
      }
    }

    // Reads one hex digit from the input file, waiting while SPI is stopped or no digit is available
    private int read4bit() throws IOException, InterruptedException
    {
      // Stays -1 when interrupted is found set while started.
      int value = -1;

      while(true)
      {
        // While stopped, the file is not read, and the loop sleeps 200 ms between polls.
        if(started == true)
        {
          if(interrupted == true)
            break;

          // Any other character, including end of file (-1), is skipped and polled again after 200
          // ms, so reads wait for more data.
          value = fis.read();

          if(value >= '0' && value <= '9')
          {
            value -= '0';
            break;
          }
          else if(value >= 'A' && value <= 'F')
          {
            // 'A' to 'F' map to 10 to 15. For example, 'C' gives 2 + 10 = 12.
            value -= 'A';
            value += 0x0a;
            break;
          }
          else if(value >= 'a' && value <= 'f')
          {
            value -= 'a';
            value += 0x0a;
            break;
          }
        }

        Thread.sleep(200);
      }

      return value;
    }

    public int read() throws IOException
    {
      // A missing input file makes every read fail.
      if(fis == null)
        throw new FileNotFoundException();

      int value1 = 0;
      int value2 = 0;

      try
      {
        value1 = read4bit();

        value2 = read4bit();
      }
      catch(InterruptedException e)
      {
        return -1;
      }

      // The first digit is the high nibble: "3F" gives 3 << 4 | 15 = 63.
      return value1 << 4 | value2;
    }



    public void close() throws IOException
    {
      if(fis != null)
        fis.close();
    }
  }

  /**
   * SPI output stream
   */
  static class SPIOutputStream extends OutputStream
  {
    FileOutputStream fos = null;

    SPIOutputStream()
    {
      File file = new File(ConnectionProperties.getInstance().getSPIOutputFile());
      try
      {
        // Creates the file if it is absent. Failures are ignored and leave fos null.
        if(file.exists() == false)
          file.createNewFile();

        fos = new FileOutputStream(ConnectionProperties.getInstance().getSPIOutputFile());
      }
      catch(FileNotFoundException e)
      {
      }
      catch(IOException e)
      {
      }
    }

    public void write(int b) throws IOException
    {
      // Each byte is written as two uppercase hex characters, e.g. 0x3F as "3F", so the file holds
      // text rather than raw bytes.
      String sb = HexUtil.toHexStringUpper((byte)b);

      if(fos == null)
        throw new IOException();

      fos.write(sb.getBytes());
    }

    public void close() throws IOException
    {
      if(fos != null)
        fos.close();
    }
  }
}
