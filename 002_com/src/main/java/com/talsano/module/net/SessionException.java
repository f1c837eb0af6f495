/*
 * Checked exception that carries an integer status (one of the constants below, or any other int)
 * and an optional message. Each constructor ends in the three-argument one, which logs the status
 * and message through Logging.
 */
package com.talsano.module.net;

import com.talsano.win.Logging;

public class SessionException extends Exception
{
    private int status;
    
    public static final int UNDEFINED = (int)0;
    
    public static final int REDIAL_REGULATION = (int)1;
    
    public static final int USSD_VOICE_CALL = (int)2;
    
    public static final int REQUEST_REJECT = (int)3;
    
    public SessionException()
    {
        this(UNDEFINED);
    }
    
    public SessionException(
        int status)
    {
        this(status, null);
    }
    
    public SessionException(
        int status,
        String message)
    {
        super(message);
        // Logging runs before the field is assigned, so it records the constructor argument; the
        // no-argument form logs UNDEFINED with a null message.
        Logging.getInstance().putMethod(this, String.valueOf(status), message);
        this.status = status;
    }
    
    public int getStatus()
    {
        return status;
    }
}
