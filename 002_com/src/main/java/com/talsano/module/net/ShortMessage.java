/*
 * Holds one short message as strings: the recipient, the body and a set of received attributes.
 * The format read from NetProperties when the object is built changes what callers may do. In
 * "PDU" format the recipient accessors throw IllegalStateException and getAttribute allows only
 * the type, stat and length keys. The public setters validate input, while the package-private
 * setters store received values without checks. loadFromFile and saveToFile keep every field
 * except format and messageNumber as KEY=value lines.
 */
package com.talsano.module.net;

import com.talsano.validator.PhoneNumberTypeValidator;
import com.talsano.validator.ShortMessagePhoneNumberValidator;
import com.talsano.validator.Validator;
import com.talsano.win.Logging;
import com.talsano.win.SDKProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShortMessage
{
    /**
     * Recipient number, or null when unset; the public setter validates it before storing.
     */
    private String phoneNumber;
    
    private String phoneNumberType;
    
    private String message;
    
    private String type;
    
    /**
     * Starts as STAT_UNSENT; loadFromFile overwrites it with whatever STAT holds in the file.
     */
    private String state;
    
    private String from;
    
    private String fromType;
    
    private String scts;
    
    private String fo;
    
    private String pid;
    
    private String dcs;
    
    private String sca;
    
    private String tosca;
    
    private String length;
    
    private String vp;
    
    private String sn;
    
    private String mid;
    
    /**
     * page and pages have no ATTR key, so only loadFromFile and saveToFile read or write them.
     */
    private String page;
    
    private String pages;
    
    private String mr;
    
    private String st;
    
    private String dt;
    
    /**
     * Captured once in the constructor; every later format check compares against this copy, so a
     * later change in NetProperties does not affect an existing message.
     */
    private String format;
    
    /**
     * Receive time; 0 stands for unset, so saveToFile omits it and loadFromFile falls back to 0
     * when RT is missing or not a number.
     */
    private long rt;
    
    private int messageNumber;
    
    /**
     * Keys for getAttribute and setAttribute. No key uses 14 or 15, so getAttribute rejects them
     * and setAttribute ignores them.
     */
    public static final int ATTR_MESSAGE_TYPE = 0;
    
    public static final int ATTR_STAT = 1;
    
    public static final int ATTR_FROM_PHONE_NUMBER = 2;
    
    public static final int ATTR_FROM_PHONE_NUMBER_TYPE = 3;
    
    public static final int ATTR_SCTS = 4;
    
    public static final int ATTR_FO = 5;
    
    public static final int ATTR_PID = 6;
    
    public static final int ATTR_DCS = 7;
    
    public static final int ATTR_SCA = 8;
    
    public static final int ATTR_TOSCA = 9;
    
    public static final int ATTR_LENGTH = 10;
    
    public static final int ATTR_VP = 11;
    
    public static final int ATTR_SN = 12;
    
    public static final int ATTR_MID = 13;
    
    public static final int ATTR_MR = 16;
    
    public static final int ATTR_DT = 17;
    
    public static final int ATTR_ST = 18;
    
    /**
     * Values stored under ATTR_MESSAGE_TYPE.
     */
    public static final String TYPE_SMS = "SMS";
    
    public static final String TYPE_CBS_ETWS = "CBS_ETWS";
    
    public static final String TYPE_SMS_STATUS_REPORT = "SMS_STATUS_REPORT";

    /**
     * Values stored under ATTR_STAT; a new message starts as STAT_UNSENT.
     */
    public static final String STAT_READ = "READ";
    
    public static final String STAT_UNREAD = "UNREAD";
    
    public static final String STAT_SENT = "SENT";
    
    public static final String STAT_UNSENT = "UNSENT";

    public static final String SEND_RESULT_SUCCESS = "SUCCESS";
    
    public static final String SEND_RESULT_FAILURE = "FAILURE";
    
    /**
     * Fills sca and tosca from ShortMessageFunctions, so a new message already carries them
     * without the caller setting them. loadFromFile replaces both.
     */
    public ShortMessage()
    {
        Logging.getInstance().putMethod(this, "ShortMessage");
        messageNumber = 0;
        state = STAT_UNSENT;
        sca = ShortMessageFunctions.getSMSCenterNumber();
        tosca = ShortMessageFunctions.getSMSInternationalAccessCode();
        format = NetProperties.getInstance().getSMSFormat();
    }
    
    public void setToPhoneNumber(
        String phoneNumber)
    {
        Logging.getInstance().putMethod(this, "setToPhoneNumber", phoneNumber);

        // The format check comes before the null check, so in PDU format even clearing the number
        // throws.
        if(format.equals("PDU"))
            throw new IllegalStateException();
        
        // Null clears the number without validation; any other value must pass
        // ShortMessagePhoneNumberValidator or IllegalArgumentException is thrown and the old
        // number is kept.
        if(phoneNumber == null)
        {
            this.phoneNumber = phoneNumber;
            return;
        }
        
        setToPhoneNumber(
            phoneNumber,
            new ShortMessagePhoneNumberValidator());
    }
    
    /**
     * Package-private overload: a null validator skips validation, and a null number is stored as
     * given.
     */
    void setToPhoneNumber(
        String phoneNumber,
        Validator validator)
    {
        if(phoneNumber != null
        && validator != null)
            if(!validator.validate(phoneNumber))
                throw new IllegalArgumentException();
        
        this.phoneNumber = phoneNumber;
    }
    
    public void setToPhoneNumberType(
        String phoneNumberType)
    {
        Logging.getInstance().putMethod(this, "setToPhoneNumberType", phoneNumberType);

        if(format.equals("PDU"))
            throw new IllegalStateException();
        
        // The validator gets the phone number stored at the time of this call, which may be null,
        // so the result can depend on whether setToPhoneNumber ran first. A null type skips
        // validation in the overload.
        setToPhoneNumberType(
            phoneNumberType,
            new PhoneNumberTypeValidator(
                true,
                phoneNumber));
    }
    
    void setToPhoneNumberType(
        String phoneNumberType,
        Validator validator)
    {
        if(phoneNumberType != null
        && validator != null)
            if(!validator.validate(phoneNumberType))
                throw new IllegalArgumentException();
        
        this.phoneNumberType = phoneNumberType;
    }
    
    public void setMessage(
        String message)
    {
        Logging.getInstance().putMethod(this, "setMessage", message);

        // Null clears the body in every format; no format check applies to it.
        if(message == null)
        {
            this.message = null;
            return;
        }
        
        if(format.equals("TEXT"))
        {
            // Counts UTF-16 chars at two bytes each against 140. For example, 70 chars gives 140
            // and is accepted, while 71 gives 142 and throws.
            if(message.length() * 2 > 140)
                throw new IllegalArgumentException();
            
            this.message = message;
        }
        else
        {
            // Any format other than "TEXT" takes this path. Uppercasing first lets lowercase hex
            // digits pass, and the uppercased form is what gets stored.
            message = message.toUpperCase();
            
            // getBytes uses the platform charset, and any byte outside 0-9 and A-F rejects the
            // whole body. For example, "0a1f" becomes "0A1F" and is stored, while "0G" throws at
            // 'G' and leaves the old body in place.
            byte[] bytes = message.getBytes();
            for(int index = 0; index < bytes.length; index++)
                switch(bytes[index])
                {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                case 'A':
                case 'B':
                case 'C':
                case 'D':
                case 'E':
                case 'F':
                    break;
                default:
                    throw new IllegalArgumentException();
                }

            this.message = message;
        }
    }
    
    public String getToPhoneNumber()
    {
        Logging.getInstance().putMethod(this, "getToPhoneNumber");

        // The recipient is readable only outside PDU format, which matches its setter.
        if(format.equals("PDU"))
            throw new IllegalStateException();

        return phoneNumber;
    }
    
    public String getToPhoneNumberType()
    {
        Logging.getInstance().putMethod(this, "getToPhoneNumberType");

        if(format.equals("PDU"))
            throw new IllegalStateException();

        return phoneNumberType;
    }
    
    public String getMessage()
    {
        Logging.getInstance().putMethod(this, "getMessage");

        return message;
    }
    /**
     * Returns the stored string for a key, possibly null. The PDU check runs before the key
     * lookup, so in PDU format an unknown key such as 14 throws IllegalStateException rather than
     * IllegalArgumentException.
     */
    public String getAttribute(
        int attribute)
    {
        Logging.getInstance().putMethod(this, "getAttribute", String.valueOf(attribute));
        
        if(format.equals("PDU"))
        {
            switch(attribute)
            {
            case ATTR_MESSAGE_TYPE:
                break;
            case ATTR_STAT:
                break;
            case ATTR_LENGTH:
                break;
            default:
                throw new IllegalStateException();
            }
        }
        
        switch(attribute)
        {
        case ATTR_MESSAGE_TYPE:
            return type;
        case ATTR_STAT:
            return state;
        case ATTR_FROM_PHONE_NUMBER:
            return from;
        case ATTR_FROM_PHONE_NUMBER_TYPE:
            return fromType;
        case ATTR_SCTS:
            return scts;
        case ATTR_FO:
            return fo;
        case ATTR_PID:
            return pid;
        case ATTR_DCS:
            return dcs;
        case ATTR_SCA:
            return sca;
        case ATTR_TOSCA:
            return tosca;
        case ATTR_LENGTH:
            return length;
        case ATTR_VP:
            return vp;
        case ATTR_SN:
            return sn;
        case ATTR_MID:
            return mid;
        case ATTR_MR:
            return mr;
        case ATTR_DT:
            return dt;
        case ATTR_ST:
            return st;
        default:
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * Package-private counterpart of getAttribute with no format check and no logging. An unknown
     * key is ignored, and a null value clears the field.
     */
    void setAttribute(
        int attribute,
        String value)
    {
        switch(attribute)
        {
        case ATTR_MESSAGE_TYPE:
            type = value;
            break;
        case ATTR_STAT:
            state = value;
            break;
        case ATTR_FROM_PHONE_NUMBER:
            from = value;
            break;
        case ATTR_FROM_PHONE_NUMBER_TYPE:
            fromType = value;
            break;
        case ATTR_SCTS:
            scts = value;
            break;
        case ATTR_FO:
            fo = value;
            break;
        case ATTR_PID:
            pid = value;
            break;
        case ATTR_DCS:
            dcs = value;
            break;
        case ATTR_SCA:
            sca = value;
            break;
        case ATTR_TOSCA:
            tosca = value;
            break;
        case ATTR_LENGTH:
            length = value;
            break;
        case ATTR_VP:
            vp = value;
            break;
        case ATTR_SN:
            sn = value;
            break;
        case ATTR_MID:
            mid = value;
            break;
        case ATTR_MR:
            mr = value;
            break;
        case ATTR_DT:
            dt = value;
            break;
        case ATTR_ST:
            st = value;
            break;
        }
    }
    
    public int getMessageNumber()
    {
        Logging.getInstance().putMethod(this, "getMessageNumber");

        return messageNumber;
    }
    
    /**
     * Returns the format captured at construction.
     */
    public String getFormat()
    {
        return format;
    }
    
    void setMessageNumber(
        int messageNumber)
    {
        this.messageNumber = messageNumber;
    }
    
    void setReceiveTime(
        long receiveTime)
    {
        rt = receiveTime;
    }
    
    long getReceiveTime()
    {
        return rt;
    }
    
    /**
     * Returns false and leaves every field untouched if the file cannot be opened or read. On
     * success it overwrites each stored field from its key, including the sca, tosca and state
     * defaults set by the constructor; format and messageNumber are not read.
     */
    boolean loadFromFile(
        String fileName)
    {
        InputStream stream = null;
        
        try
        {
            stream = new FileInputStream(fileName);
        }
        catch(FileNotFoundException exception)
        {
            return false;
        }
        
        SDKProperties properties = new SDKProperties();
        
        try
        {
            // The finally block closes the stream on both outcomes; a failed close is only printed
            // and does not change the result.
            properties.load(stream);
        }
        catch(IOException exception)
        {
            return false;
        }
        finally
        {
            try
            {
                stream.close();
            }
            catch(IOException exception)
            {
                exception.printStackTrace();
            }
        }

        phoneNumber = properties.getProperty("TO");
        phoneNumberType = properties.getProperty("TO_TYPE");
        type = properties.getProperty("TYPE");
        state = properties.getProperty("STAT");
        from = properties.getProperty("FROM");
        fromType = properties.getProperty("FROM_TYPE");
        scts = properties.getProperty("SCTS");
        fo = properties.getProperty("FO");
        pid = properties.getProperty("PID");
        dcs = properties.getProperty("DCS");
        sca = properties.getProperty("SCA");
        tosca = properties.getProperty("TOSCA");
        length = properties.getProperty("LENGTH");
        vp = properties.getProperty("VP");
        sn = properties.getProperty("SN");
        mid = properties.getProperty("MID");
        page = properties.getProperty("PAGE");
        pages = properties.getProperty("PAGES");
        mr = properties.getProperty("MR");
        st = properties.getProperty("ST");
        dt = properties.getProperty("DT");
        // Long.valueOf throws NumberFormatException for a null or non-numeric string, so a missing
        // RT key ends up as 0, the same value saveToFile omits.
        String string = properties.getProperty("RT");
        try
        {
            rt = Long.valueOf(string);
        }
        catch(NumberFormatException exception)
        {
            rt = 0;
        }
        // BODY is the one value saveToFile escapes, so a body with line breaks reads back as one
        // value.
        message = properties.getProperty("BODY");
        
        return true;
    }
    
    /**
     * Escapes a value for a KEY=value line as Properties.load reads it back: a backslash, line
     * feed or carriage return becomes \\, \n or \r, so a value of several lines stays on one line.
     */
    static String escape(
        String value)
    {
        StringBuilder escaped = new StringBuilder();
        // For example, the 3-char value a, line feed, b becomes the 4 chars a, \, n, b; a single
        // backslash becomes two.
        for(int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if(c == '\\')
                escaped.append("\\\\");
            else if(c == '\n')
                escaped.append("\\n");
            else if(c == '\r')
                escaped.append("\\r");
            else
                escaped.append(c);
        }
        return escaped.toString();
    }

    /**
     * Writes each non-null field as KEY=value followed by a lone carriage return, in a fixed
     * order. The file is created if missing, and FileOutputStream truncates an existing one, so
     * the file holds only the current fields. It returns false if the file cannot be created,
     * opened or written.
     */
    boolean saveToFile(
        String fileName)
    {
        File file = new File(fileName);
        
        if(!file.exists())
            try
            {
                file.createNewFile();
            }
            catch(IOException exception)
            {
                return false;
            }
        
        OutputStream stream = null;
        
        try
        {
            stream = new FileOutputStream(file);
            
            if(phoneNumber != null)
            {
                // getBytes uses the platform default charset. Only BODY is escaped.
                stream.write(("TO=" + phoneNumber).getBytes());
                stream.write('\r');
            }
            
            if(phoneNumberType != null)
            {
                stream.write(("TO_TYPE=" + phoneNumberType).getBytes());
                stream.write('\r');
            }
            
            if(type != null)
            {
                stream.write(("TYPE=" + type).getBytes());
                stream.write('\r');
            }
            
            if(state != null)
            {
                stream.write(("STAT=" + state).getBytes());
                stream.write('\r');
            }
            
            if(from != null)
            {
                stream.write(("FROM=" + from).getBytes());
                stream.write('\r');
            }
            
            if(fromType != null)
            {
                stream.write(("FROM_TYPE=" + fromType).getBytes());
                stream.write('\r');
            }
            
            if(scts != null)
            {
                stream.write(("SCTS=" + scts).getBytes());
                stream.write('\r');
            }
            
            if(fo != null)
            {
                stream.write(("FO=" + fo).getBytes());
                stream.write('\r');
            }
            
            if(pid != null)
            {
                stream.write(("PID=" + pid).getBytes());
                stream.write('\r');
            }
            
            if(dcs != null)
            {
                stream.write(("DCS=" + dcs).getBytes());
                stream.write('\r');
            }
            
            if(sca != null)
            {
                stream.write(("SCA=" + sca).getBytes());
                stream.write('\r');
            }
            
            if(tosca != null)
            {
                stream.write(("TOSCA=" + tosca).getBytes());
                stream.write('\r');
            }
            
            if(length != null)
            {
                stream.write(("LENGTH=" + length).getBytes());
                stream.write('\r');
            }
            
            if(vp != null)
            {
                stream.write(("VP=" + vp).getBytes());
                stream.write('\r');
            }
            
            if(sn != null)
            {
                stream.write(("SN=" + sn).getBytes());
                stream.write('\r');
            }
            
            if(mid != null)
            {
                stream.write(("MID=" + mid).getBytes());
                stream.write('\r');
            }
            
            if(page != null)
            {
                stream.write(("PAGE=" + page).getBytes());
                stream.write('\r');
            }
            
            if(pages != null)
            {
                stream.write(("PAGES=" + pages).getBytes());
                stream.write('\r');
            }
            
            if(mr != null)
            {
                stream.write(("MR=" + mr).getBytes());
                stream.write('\r');
            }
            
            if(st != null)
            {
                stream.write(("ST=" + st).getBytes());
                stream.write('\r');
            }
            
            if(dt != null)
            {
                stream.write(("DT=" + dt).getBytes());
                stream.write('\r');
            }
            
            // rt is skipped at 0 because loadFromFile restores 0 when RT is absent.
            if(rt != 0)
            {
                stream.write(("RT=" + String.valueOf(rt)).getBytes());
                stream.write('\r');
            }
            
            if(message != null)
            {
                stream.write(("BODY=" + escape(message)).getBytes());
                stream.write('\r');
            }
            
            // Closed inside the try so a failing close is reported as false through the
            // IOException branch.
            stream.close();
        }
        catch(FileNotFoundException exception)
        {
            // Caught before IOException, its superclass; here the stream was never opened, so
            // there is nothing to close.
            return false;
        }
        catch(IOException exception)
        {
            // A failed write can leave the file partly written; the stream is closed before false
            // is returned.
            if(stream != null)
                try
                {
                    stream.close();
                }
                catch(IOException closeException)
                {
                    closeException.printStackTrace();
                }
            return false;
        }
        
        return true;
    }
}
