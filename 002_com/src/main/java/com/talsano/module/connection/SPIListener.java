package com.talsano.module.connection;

/**
 * A common interface which is used when using SPI.
 *
 */
public interface SPIListener
{
  /**
   * The callback function which is called when the status of SPI device changes.<br>
   * It is called when SPI communication is started or stopped.
   *
   * @param device The SPI device whose status changed (SPIMaster or SPISlave).
   * @param started <p>T: Started F: Stopped</p>
   */
  public abstract void onChangedStatus(SPIDevice device, boolean started);
}
