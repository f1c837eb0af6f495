/*
 * Checked exception for a device failure; each construction is logged, with a null message written
 * as the text "null".
 */
package com.talsano.module;

import com.talsano.win.Logging;

/**
 * デバイスエラーを示す例外。 デバイスが故障時に発生する。 <br>
 */
public class DeviceException
    extends Exception
{
    public DeviceException()
    {
        this(null);
    }

    public DeviceException(String message)
    {
        super(message);
        Logging.getInstance().putMethod(this, "DeviceException", (message == null) ? "null" : message);
    }
}
