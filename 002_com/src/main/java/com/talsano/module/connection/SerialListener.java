/*
 * Callbacks that Serial's event thread invokes for received data and ER changes.
 */
package com.talsano.module.connection;

public interface SerialListener {
    public void onReceived(Serial serial);
    
    public void onChangedERStatus(Serial serial, boolean bERStatus);
}
