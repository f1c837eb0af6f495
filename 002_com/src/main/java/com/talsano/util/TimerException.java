/*
 * A checked exception for timer failures; each instance logs its creation.
 */
package com.talsano.util;

import com.talsano.win.Logging;

public class TimerException extends Exception
{
    public TimerException()
    {
        // Delegates with a null message, so the log entry records null as well.
        this(null);
    }
    
    public TimerException(String s)
    {
        super(s);
        Logging.getInstance().putMethod(this, "TimerException", s); //$NON-NLS-1$
    }

}
