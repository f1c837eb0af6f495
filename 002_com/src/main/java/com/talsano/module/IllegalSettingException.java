/*
 * Checked exception for an invalid setting; both constructors end in the one-argument form, which
 * logs the message as given.
 */
package com.talsano.module;

import com.talsano.win.Logging;

/**
 * 不正な設定が行われた場合を示す例外。<br>
 */
public class IllegalSettingException
    extends Exception
{
    public IllegalSettingException()
    {
        this(null);
    }

    public IllegalSettingException(String message)
    {
        super(message);
        Logging.getInstance().putMethod(this, "IllegalSettingException", message);
    }
}
