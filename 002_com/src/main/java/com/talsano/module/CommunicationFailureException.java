/*
 * Checked exception carrying an integer cause code beside an optional message; the one-argument
 * form passes a null message, and every construction logs the message.
 */
package com.talsano.module;

import com.talsano.win.Logging;

public class CommunicationFailureException
    extends Exception
{
    private int cause = 0;

    public CommunicationFailureException(int cause)
    {
        this(cause, null);
    }

    public CommunicationFailureException(int cause, String message)
    {
        super(message);
        this.cause = cause;
        Logging.getInstance().putMethod(this, "CommunicationFailureException", message);
    }

    public int getCauseValue()
    {
        return cause;
    }

}
