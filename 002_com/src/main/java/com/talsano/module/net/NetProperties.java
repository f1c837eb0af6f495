package com.talsano.module.net;

import com.talsano.win.SDKProperties;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * <p>
 * ネットワークモジュールの動作の設定をするプロパティです。
 * </p>
 * 
 */
public class NetProperties {
    /**
     * Shared instance; null until the first getInstance call, then reused by every later call.
     */
    private static NetProperties instance = null;
    /**
     * Absolute path opened once by loadProperties; when nothing exists there, every field keeps
     * its initial value.
     */
    private static String filename = "/nano/properties/net.pro";

    // セッションサービス関係
    private int[] availableFunction;
    
    /**
     * Incoming call action code: 0 for REDIRECT, 1 for ANSWERING, 2 for REJECT, 3 for any other
     * text. It also stays 3 when no file or no key was read.
     */
    private int arrivalCallAction = 3;
    private boolean driveMode;
    /**
     * Clamped by loadProperties to 0..100; it is 0, not 50, when no file was read.
     */
    private int receiverVolume;
    private boolean senderVolumeMute;
    private boolean echoCanceller;
    private boolean noiseCanceller;
    private boolean redirectService;
    private boolean answeringService;
    private boolean callWaiting;
    private String redirectNumber;
    private boolean enableAnsweringService;
    private boolean enableRedirectService;

    // ショートメッセージ関係
    private String smsDir;
    /**
     * After loading this is "PDU" or "TEXT"; setSMSFormat stores any string as given, and it stays
     * null when no file was read.
     */
    private String smsFormat;

    // メール関係
    private String mailDir;
    private String popAccount;
    private String popPassword;
    private String smtpAccount;
    private String smtpPassword;

    // 例外関係
    private boolean sessionException;
    /**
     * Each exception group here and below changes only through its setter, which writes the flag,
     * status and message together; until then they are false, 0 and null.
     */
    private int sessionExceptionStatus;
    private String sessionExceptionMessage;
    private boolean ussdServiceException;
    private String ussdServiceExceptionMessage;
    private boolean shortMessageException;
    private int shortMessageExceptionStatus;
    private String shortMessageExceptionMessage;
    private boolean mailException;
    private int mailExceptionStatus;
    private String mailExceptionMessage;

    /** 利用可能Function番号の配列を返す */
    public int[] getAvailableFunction() { return availableFunction; }

    public int getArrivalCallAction() {
        return this.arrivalCallAction;
    }

    public void setArrivalCallAction(int action) {
        this.arrivalCallAction = action;
    }

    public boolean getDriveMode() {
        return this.driveMode;
    }

    public void setDriveMode(boolean mode) {
        this.driveMode = mode;
    }

    public int getReceiverVolume() {
        return this.receiverVolume;
    }

    public boolean getSenderVolumeMute() {
        return this.senderVolumeMute;
    }

    public boolean getEchoCanceller() {
        return this.echoCanceller;
    }

    public boolean getNoiseCanceller() {
        return this.noiseCanceller;
    }

    public boolean getRedirectService() {
        return this.redirectService;
    }

    public boolean getAnsweringService() {
        return this.answeringService;
    }

    public boolean getCallWaiting() {
        return this.callWaiting;
    }

    public String getRedirectNumber() {
        return this.redirectNumber;
    }

    public boolean getEnableAnsweringService() {
        return this.enableAnsweringService;
    }

    public boolean getEnableRedirectService() {
        return this.enableRedirectService;
    }

    public String getSMSDir() {
        return this.smsDir;
    }

    public void setSMSFormat(String format) {
        this.smsFormat = format;
    }

    public String getSMSFormat() {
        return this.smsFormat;
    }

    public String getMailDirectory() {
        return this.mailDir;
    }

    public String getPOPAccount() {
        return this.popAccount;
    }

    public String getPOPPassword() {
        return this.popPassword;
    }

    public String getSMTPAccount() {
        return this.smtpAccount;
    }

    public String getSMTPPassword() {
        return this.smtpPassword;
    }

    public void setUSSDServiceException(boolean exception, String message) {
        this.ussdServiceException = exception;
        this.ussdServiceExceptionMessage = message;
    }

    public boolean getUSSDServiceException() {
        return this.ussdServiceException;
    }

    public String getUSSDServiceExceptionMessage() {
        return this.ussdServiceExceptionMessage;
    }

    public void setSessionException(boolean exception, int status, String message) {
        this.sessionException = exception;
        this.sessionExceptionStatus = status;
        this.sessionExceptionMessage = message;
    }

    public boolean getSessionException() {
        return this.sessionException;
    }

    public int getSessionExcepitonStatus() {
        return this.sessionExceptionStatus;
    }

    public String getSessionExceptionMessage() {
        return this.sessionExceptionMessage;
    }

    public void setMailException(boolean exception, int status, String message) {
        this.mailException = exception;
        this.mailExceptionStatus = status;
        this.mailExceptionMessage = message;
    }

    public boolean getMailException() {
        return this.mailException;
    }

    public int getMailExceptionStatus() {
        return this.mailExceptionStatus;
    }

    public String getMailExceptionMessage() {
        return this.mailExceptionMessage;
    }

    public void setShortMessageException(boolean exception, int status, String message) {
        this.shortMessageException = exception;
        this.shortMessageExceptionStatus = status;
        this.shortMessageExceptionMessage = message;
    }

    public boolean getShortMessageException() {
        return this.shortMessageException;
    }

    public int getShortMessageExceptionStatus() {
        return this.shortMessageExceptionStatus;
    }

    public String getShortMessageExceptionMessage() {
        return this.shortMessageExceptionMessage;
    }

    /**
     * The first call builds the object, whose constructor reads the file; later calls skip the
     * read. An unchecked exception during loading, such as NumberFormatException from
     * RECEIVERVOLUME, leaves instance null, so the next call tries again.
     */
    public static NetProperties getInstance() {
        if (instance == null)
            instance = new NetProperties();

        return instance;
    }

    /**
     * Private so that only getInstance builds it. An IOException while reading is printed and
     * swallowed, leaving the fields at whatever loadProperties had set before it failed.
     */
    private NetProperties() {
        try {
            loadProperties();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadProperties() throws IOException {
        FileInputStream in;

        try {
            in = new FileInputStream(filename);
        } catch (FileNotFoundException e) {
            // A missing file is not an error. The method returns before parsing, so fields keep
            // their Java defaults, arrivalCallAction keeps 3, and none of the fallback values
            // passed to getProperty below, such as /nano/sms/, are applied.
            return;
        }
        SDKProperties pro = new SDKProperties();
        // The finally block closes the stream even when load throws; the IOException then reaches
        // the constructor before any field has been set.
        try {
            pro.load(in);
        } finally {
            in.close();
        }

        String str = pro.getProperty("AVAILABLEFUNCTION");
        if (str != null) {
            // Names are split only on commas and compared exactly, so spaces around a comma make a
            // name fail to match.
            StringTokenizer tok = new StringTokenizer(str, ",");
            List list = new ArrayList();
            while (tok.hasMoreTokens()) {
                String s = tok.nextToken();
                // Each known name maps to a fixed number, and unknown names are skipped while
                // order and duplicates are kept. For example, "ECHO_CANCELLER,DTMF,FOO,DTMF" gives
                // {2, 5, 5}.
                if(s.equals("SENDER_VOLUME_CONTROL"))
                    list.add(Integer.valueOf(0));
                else
                if(s.equals("RECEIVER_VOLUME_CONTROL"))
                    list.add(Integer.valueOf(1));
                else
                if(s.equals("ECHO_CANCELLER"))
                    list.add(Integer.valueOf(2));
                else
                if(s.equals("NOISE_CANCELLER"))
                    list.add(Integer.valueOf(3));
                else
                if(s.equals("CALL_WAIT"))
                    list.add(Integer.valueOf(4));
                else
                if(s.equals("DTMF"))
                    list.add(Integer.valueOf(5));
            }
            // Unboxes the collected Integers into an int array of the same length; an empty or
            // all-unknown list gives a zero-length array. When the key is absent, the field stays
            // null.
            availableFunction = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                availableFunction[i] = (Integer) list.get(i);
            }
        }
        str = pro.getProperty("ARRIVALCALLACTION");
        if (str != null) {
            // Matching is case-sensitive: "ANSWERING" gives 1, while "answering" falls through to
            // 3.
            if (str.equals("REDIRECT")) {
                this.arrivalCallAction = 0;
            } else if (str.equals("ANSWERING")) {
                this.arrivalCallAction = 1;
            } else if (str.equals("REJECT")) {
                this.arrivalCallAction = 2;
            } else {
                this.arrivalCallAction = 3;
            }
        }
        str = pro.getProperty("DRIVEMODE", "FALSE");
        // Boolean.valueOf gives true only for "true" in any letter case; "1", "YES" or "on" give
        // false. The same rule applies to every boolean key below.
        this.driveMode = Boolean.valueOf(str).booleanValue();

        str = pro.getProperty("RECEIVERVOLUME", "50");
        if (str != null) {
            // Parsed as a decimal int and then clamped. "150" becomes 100 and "-5" becomes 0.
            // Non-numeric text throws NumberFormatException out of the constructor.
            this.receiverVolume = Integer.valueOf(str).intValue();
            if (this.receiverVolume < 0)
                this.receiverVolume = 0;
            else if (this.receiverVolume > 100)
                this.receiverVolume = 100;
        }

        str = pro.getProperty("SENDERVOLUMEMUTE", "FALSE");
        this.senderVolumeMute = Boolean.valueOf(str).booleanValue();

        str = pro.getProperty("ECHOCANCELLER", "FALSE");
        this.echoCanceller = Boolean.valueOf(str).booleanValue();

        str = pro.getProperty("NOISECANCELLER", "FALSE");
        this.noiseCanceller = Boolean.valueOf(str).booleanValue();

        str = pro.getProperty("REDIRECTSERVICE", "FALSE");
        this.redirectService = Boolean.valueOf(str).booleanValue();

        str = pro.getProperty("ANSWERINGSERVICE", "FALSE");
        this.answeringService = Boolean.valueOf(str).booleanValue();

        str = pro.getProperty("CALLWAITING", "FALSE");
        this.callWaiting = Boolean.valueOf(str).booleanValue();

        str = pro.getProperty("REDIRECTNUMBER");
        // No fallback argument is given, so the value is stored exactly as getProperty returns it,
        // possibly null.
        this.redirectNumber = str;

        str = pro.getProperty("ENABLEANSWERINGSERVICE", "FALSE");
        this.enableAnsweringService = Boolean.valueOf(str).booleanValue();

        str = pro.getProperty("ENABLEREDIRECTSERVICE", "FALSE");
        this.enableRedirectService = Boolean.valueOf(str).booleanValue();

        // SMSDIRには絶対パス指定で SMSデータを保存するディレクトリを設定する
        str = pro.getProperty("SMSDIR", "/nano/sms/");
        this.smsDir = str;

        str = pro.getProperty("SMSFORMAT", "TEXT");
        // Only the exact text "PDU" selects PDU. "pdu", "Pdu" or anything else stores "TEXT".
        if (str.equals("PDU")) {
            this.smsFormat = "PDU";
        } else {
            this.smsFormat = "TEXT";
        }

        // メール用のディレクトリを絶対パスで指定
        str = pro.getProperty("MAILDIR", "/nano/mail/");
        this.mailDir = str;

        // 必要なパラメータのみを切り出し(メールアカウント／認証情報)
        str = pro.getProperty("POPACCOUNT");
        // The four account keys have no fallback argument and are stored exactly as returned,
        // possibly null.
        this.popAccount = str;
        str = pro.getProperty("POPPASSWORD");
        this.popPassword = str;
        str = pro.getProperty("SMTPACCOUNT");
        this.smtpAccount = str;
        str = pro.getProperty("SMTPPASSWORD");
        this.smtpPassword = str;
    }

    /**
     * IPアドレスの文字列が有効か判別する。
     * @param addr
     * @return [true]有効 [false]無効
     */
    public static boolean isIPAddress(String addr) {
        // Null is rejected outright instead of being passed to StringTokenizer.
        if (addr == null) {
            return false;
        }
        StringTokenizer token = new StringTokenizer(addr, ".");
        int cnt = 0;
        while (token.hasMoreTokens()) {
            // Checked before parsing, so a fifth part fails at once. For example, "1.2.3.4.5"
            // returns false when the token "5" is reached.
            if (cnt > 3) {
                return false;
            }
            String str = token.nextToken();
            int ip;
            try {
                // Any part that is not a decimal int fails. For example, "1.a.3.4" returns false.
                ip = Integer.valueOf(str);
            } catch (NumberFormatException e) {
                return false;
            }
            if (ip < 0 || ip > 255) {
                return false;
            }
            if (cnt==0 && ip > 223) {
                return false;
            }
            cnt++;
        }

        // Fewer than four parts also fail. For example, "10.0.1" ends with cnt 3 and returns
        // false.
        if (cnt != 4) {
            return false;
        }
        return true;
    }

    /**
     * 文字列がループバックアドレスかどうか判別する。
     * @param addr
     * @return [true]ループバックアドレスである [false]ループバックアドレスでない
     */
    public static boolean isLoopbackAddress(String addr) {
        // Expected value for each of the four parts in order; cnt indexes this array.
        int[] loopback = {127, 0, 0, 1};

        if (addr == null) {
            return false;
        }
        StringTokenizer token = new StringTokenizer(addr, ".");
        int cnt = 0;
        while (token.hasMoreTokens()) {
            // This guard runs before loopback[cnt++], so a fifth part returns false instead of
            // indexing past the four-element array.
            if (cnt > 3) {
                return false;
            }
            String str = token.nextToken();
            int add;
            try {
                add = Integer.valueOf(str);
            } catch (NumberFormatException e) {
                return false;
            }
            if (add != loopback[cnt++]) {
                return false;
            }
        }

        if (cnt != 4) {
            return false;
        }
        return true;
    }

    /**
     * 電話番号の文字列が有効か判別する。
     * @param phoneNumber
     * @return [true]有効 [false]無効
     */
    public static boolean isTelephonNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return false;
        }
        // The length must be 1..80, so an empty string returns false, as does one with 81
        // characters.
        if (phoneNumber.length() > 0 && phoneNumber.length() <= 80) {
            for (int i = 0; i < phoneNumber.length(); i++) {
                char c = phoneNumber.charAt(i);
                // Allowed characters are digits, A-C in either case, '*', '#' and '+'. For
                // example, "+81*3#" passes, while "12-34" fails at '-'.
                if ( (c < '0' || c > '9')
                    && (c < 'A' || c > 'C')
                    && (c < 'a' || c > 'c')
                    && (c != '*')
                    && (c != '#')
                    && (c != '+' ))
                {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    public static boolean isEmergencyCall(String telephonNumber) {
        // The argument must match the whole of one of the three strings. A null argument throws
        // NullPointerException at the first equals call.
        if (telephonNumber.equals("110")) {
            return true;
        } else if (telephonNumber.equals("118")) {
            return true;
        } else if (telephonNumber.equals("119")) {
            return true;
        }
        return false;
    }
}
