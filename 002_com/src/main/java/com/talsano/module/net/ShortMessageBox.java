/*
 * Keeps short messages as files in storage directories and exposes them as a numbered message box:
 * a UIM directory of 20 slots, a module directory of 8 slots, and a SENT directory of up to 99
 * entries. Every box message number carries the 0x1000 flag, the 0x100 bit when the message lives
 * in the UIM directory, and the slot number in its low byte, so UIM slot 3 is 0x1103 and module
 * slot 5 is 0x1005. The typeSend and typeReceive fields choose which directory save, receive and
 * status lookups use, and isValidMessageNumber accepts only numbers whose storage is one of them.
 * Most public calls first throw the exception whose flag is set in ModuleProperties or
 * NetProperties, then read or write files; receive and send report to the optional listener.
 */
package com.talsano.module.net;

import com.talsano.module.CommunicationFailureException;
import com.talsano.module.DeviceException;
import com.talsano.module.ExternalStatusException;
import com.talsano.module.IllegalSettingException;
import com.talsano.module.ModuleProperties;
import com.talsano.module.RegulationException;
import com.talsano.win.Logging;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The status text at attribute index 1 of each ShortMessage (READ, UNREAD, SENT, UNSENT) drives
 * the filters and state changes in this class.
 */
public class ShortMessageBox extends MessageBox{
    /**
     * Slot count of the UIM directory; slots are numbered 1 to 20 and each file is named by its
     * slot number alone.
     */
    private static final int TOTALNUM_UIM = 20;
    /**
     * Slot count of the module directory, slots 1 to 8. Both counts stay below 0x100, so a slot
     * always fits in the low byte of a message number.
     */
    private static final int TOTALNUM_MODULE = 8;
    public static final String DELETE_TYPE_READ = "READ";
    public static final String DELETE_TYPE_READ_SENT = "READ_SENT";
    public static final String DELETE_TYPE_READ_SENT_UNSENT = "READ_SENT_UNSENT";
    public static final String DELETE_TYPE_ALL = "ALL";
    public static final String STORAGE_TYPE_MODULE = "MODULE";
    public static final String STORAGE_TYPE_UIM = "UIM";
    public static final String ACTION_TYPE_SEND = "SEND";
    public static final String ACTION_TYPE_RECEIVE = "RECEIVE";
    /**
     * Storage used by save and by SENT/UNSENT lookups; it changes only through setStorage, which
     * accepts just the two STORAGE_TYPE values.
     */
    private String typeSend = STORAGE_TYPE_UIM;
    /**
     * Storage used by receive and by READ/UNREAD lookups. When it differs from typeSend,
     * delete(String) has to search both directories.
     */
    private String typeReceive = STORAGE_TYPE_UIM;
    /**
     * Directory paths built once in the constructor; message files inside them are named by slot
     * number with no extension.
     */
    private String messageBoxUIMDir;
    private String messageBoxModuleDir;
    private String messageBoxSentDir;

    /**
     * Upper bound of the sent ids handed out by getSentNumber.
     */
    static final int MAX_SENT = 99;
    /**
     * Null until setShortMessageBoxListener is called; each callback site checks for null before
     * calling it.
     */
    private ShortMessageBoxListener messageBoxListener;

    /**@hide*/
    ShortMessageBox(){
        // Passes the box kind name up to MessageBox.
        super("SHORT_MESSAGE");
        File nmbDir;
        // SMS
        String smspath = NetProperties.getInstance().getSMSDir();
        // mkdir creates only the last path level, so the SMS directory is made before its
        // subdirectories; the return value of each mkdir is ignored.
        nmbDir = new File(smspath);
        if(!nmbDir.exists()){
            nmbDir.mkdir();
        }
        // SMS/UIM/
        messageBoxUIMDir = smspath + "UIM/";
        nmbDir = new File(messageBoxUIMDir);
        if(!nmbDir.exists()){
            nmbDir.mkdir();
        }
        // SMS/MODULE/
         messageBoxModuleDir = smspath + "MODULE/";
        nmbDir = new File(messageBoxModuleDir);
        if(!nmbDir.exists()){
            nmbDir.mkdir();
        }
        // Reads the SMS directory from NetProperties again; this directory holds the copies
        // written by send under sent ids, which are numbered apart from the box slots.
        messageBoxSentDir = NetProperties.getInstance().getSMSDir() + "SENT/";
        nmbDir = new File(messageBoxSentDir);
        if(!nmbDir.exists()){
            nmbDir.mkdir();
        }
    }
    /**
     * Returns the message in the slot named by messageNumber. If its status was UNREAD, the file
     * is rewritten as READ before returning, so reading through this method marks it seen. Checks
     * run in this order: number validity, UIM presence, device flag, short message flag. A missing
     * file, or one that fails to load, gives IllegalArgumentException rather than null.
     */
    @Override
    public ShortMessage get(int messageNumber)
        throws DeviceException, ExternalStatusException, ShortMessageException {
        Logging.getInstance().putMethod(this, "get", String.valueOf(messageNumber) );
        if(isValidMessageNumber(messageNumber) == false) throw new IllegalArgumentException();
        if((messageNumber & 0x1000) == 0) throw new IllegalArgumentException();
        // The UIM must be present even when the number points to the module directory.
        if(ModuleProperties.getInstance().getUIM() == false)
            throw new ExternalStatusException(ModuleProperties.getInstance().getExternalStatusExceptionStatus(),
                    ModuleProperties.getInstance().getExternalStatusExceptionMessage());
        if(ModuleProperties.getInstance().getDeviceException() == true)
            throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());
        if(NetProperties.getInstance().getShortMessageException())
            throw new ShortMessageException(NetProperties.getInstance().getShortMessageExceptionStatus(),
                    NetProperties.getInstance().getShortMessageExceptionMessage());
        // Example: 0x1103 gives the UIM directory plus "3"; bits above the low byte other than
        // 0x100 do not change the path.
        String filepath = getMessageDir(messageNumber) + String.valueOf(messageNumber & 0xFF);
        File f = new File(filepath);
        if(f.exists() == true){
            ShortMessage message = new ShortMessage();
            if(message.loadFromFile(filepath) == true){
                // Sets the number from the argument, so the caller gets back the same number it
                // passed in.
                message.setMessageNumber(messageNumber);
                // Only UNREAD changes here; READ, SENT and UNSENT files are returned without being
                // rewritten.
                if(message.getAttribute(1).equals("UNREAD")){
                    message.setAttribute(1, "READ");
                    message.saveToFile(filepath);
                }
                return message;
            }
        }
        throw new IllegalArgumentException();
    }
    /**
     * Lists every message whose status equals the argument. It looks only in the directory of the
     * storage tied to that status: typeReceive for READ/UNREAD, typeSend for SENT/UNSENT. Each
     * UNREAD match is rewritten as READ on disk, and the returned object already shows READ.
     */
    @Override
    public List<ShortMessage> get(String status)
        throws DeviceException, ExternalStatusException, ShortMessageException{
        Logging.getInstance().putMethod(this, "get", status);
        List<ShortMessage> l = new ArrayList<ShortMessage>();
        String messageBoxDir = messageBoxModuleDir;
        String storage = "";
        int total = TOTALNUM_MODULE;
        int storageTypeNumber = 0;
        if(ModuleProperties.getInstance().getUIM() == false)
            throw new ExternalStatusException(ModuleProperties.getInstance().getExternalStatusExceptionStatus(),
                ModuleProperties.getInstance().getExternalStatusExceptionMessage());
        if(ModuleProperties.getInstance().getDeviceException() == true)
            throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());
        if(NetProperties.getInstance().getShortMessageException())
            throw new ShortMessageException(NetProperties.getInstance().getShortMessageExceptionStatus(),
                    NetProperties.getInstance().getShortMessageExceptionMessage());
        // Any other status, including lowercase variants, gives IllegalArgumentException, but only
        // after the UIM and flag checks above have passed.
        if(status.equals("READ") || status.equals("UNREAD")
                || status.equals("SENT") || status.equals("UNSENT")){
            if(status.equals("READ") || status.equals("UNREAD"))
                storage = typeReceive;
            else
                storage = typeSend;
            if(storage.equals(STORAGE_TYPE_UIM) == true){
                // UIM
                messageBoxDir = messageBoxUIMDir;
                storageTypeNumber = 0x100;
                total = TOTALNUM_UIM;
            }
            else{
                messageBoxDir = messageBoxModuleDir;
                storageTypeNumber = 0;
                total = TOTALNUM_MODULE;
            }
            // Scans slots 1..total in order, so the list is sorted by slot; empty slots and files
            // that fail to load are skipped.
            for(int i=1; i<=total; i++){
                ShortMessage m = new ShortMessage();
                if(m.loadFromFile(messageBoxDir + String.valueOf(i)) == true){
                    if(m.getAttribute(1).equals(status)){
                        if(status.equals("UNREAD") == true) {
                            m.setAttribute(1, "READ");
                            m.saveToFile(messageBoxDir + String.valueOf(i));
                        }
                        // Rebuilds the number from the scanned directory, e.g. module slot 7
                        // becomes 0x1007 and UIM slot 7 becomes 0x1107.
                        m.setMessageNumber(storageTypeNumber | 0x1000 | i);
                        l.add(m);
                    }
                }
            }
            return l;
        }
        else
            throw new IllegalArgumentException();
    }

    /**
     * Removes the slot file named by messageNumber. Unlike get(int), the UIM presence check
     * applies only when the number has the 0x100 bit, so module messages can be deleted without a
     * UIM. A missing file gives IllegalArgumentException. A file that exists but cannot be removed
     * gives DeviceException with no message.
     */
    @Override
    public void delete(int messageNumber)
        throws DeviceException, ExternalStatusException, ShortMessageException{
        Logging.getInstance().putMethod(this, "delete", String.valueOf(messageNumber));
        if(isValidMessageNumber(messageNumber) != true) throw new IllegalArgumentException();
        if(ModuleProperties.getInstance().getDeviceException() == true)
            throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());
        if(NetProperties.getInstance().getShortMessageException())
            throw new ShortMessageException(NetProperties.getInstance().getShortMessageExceptionStatus(),
                    NetProperties.getInstance().getShortMessageExceptionMessage());
        if(((messageNumber & 0x100) != 0) && ModuleProperties.getInstance().getUIM() == false)
            throw new ExternalStatusException(ModuleProperties.getInstance().getExternalStatusExceptionStatus(),
                    ModuleProperties.getInstance().getExternalStatusExceptionMessage());
        String filepath = getMessageDir(messageNumber) + String.valueOf(messageNumber & 0xFF);
        File file = new File(filepath);
        if(file.exists() == true){
            if(file.delete() == true)
                return;
            throw new DeviceException();
        }
        throw new IllegalArgumentException();
    }

    /**
     * Deletes messages by cumulative level: READ; READ_SENT adds SENT; READ_SENT_UNSENT adds
     * UNSENT; ALL adds UNREAD. The numbers are gathered first, then each is passed to delete(int),
     * which repeats the flag checks for every message. A type outside the four constants gives
     * IllegalArgumentException.
     */
    @Override
    public void delete(String type)
        throws DeviceException, ExternalStatusException, ShortMessageException {
        Logging.getInstance().putMethod(this, "delete", type);
        if(type.equals(DELETE_TYPE_READ) || type.equals(DELETE_TYPE_READ_SENT)
                || type.equals(DELETE_TYPE_READ_SENT_UNSENT) || type.equals(DELETE_TYPE_ALL)){
            // When send and receive storages differ, the private get(status, storage) reads both
            // directories for every status, because the public get(String) looks only in the one
            // directory tied to each status.
            if(typeReceive.equals(typeSend) == false){
                List<ShortMessage> l = get("READ", "MODULE");
                List<ShortMessage> l2 = get("READ", "UIM");
                for(int i=0; i<l2.size(); i++)
                    l.add(l2.get(i));
                if(type.equals(DELETE_TYPE_READ_SENT)|| type.equals(DELETE_TYPE_READ_SENT_UNSENT)
                    || type.equals(DELETE_TYPE_ALL)){
                    List<ShortMessage> list1 = get("SENT", "MODULE");
                    for(int i=0; i<list1.size(); i++)
                        l.add(list1.get(i));
                    List<ShortMessage> list2 = get("SENT", "UIM");
                    for(int i=0; i<list2.size(); i++)
                        l.add(list2.get(i));
                }
                if(type.equals(DELETE_TYPE_READ_SENT_UNSENT)|| type.equals(DELETE_TYPE_ALL)){
                    List<ShortMessage> list1 = get("UNSENT", "MODULE");
                    for(int i=0; i<list1.size(); i++)
                        l.add(list1.get(i));
                    List<ShortMessage> list2 = get("UNSENT", "UIM");
                    for(int i=0; i<list2.size(); i++)
                        l.add(list2.get(i));
                }
                if(type.equals(DELETE_TYPE_ALL)){
                    List<ShortMessage> list1 = get("UNREAD", "MODULE");
                    for(int i=0; i<list1.size(); i++)
                        l.add(list1.get(i));
                    List<ShortMessage> list2 = get("UNREAD", "UIM");
                    for(int i=0; i<list2.size(); i++)
                        l.add(list2.get(i));
                }
                for(int i=0; i<l.size(); i++){
                    int k = l.get(i).getMessageNumber();
                    // A UIM message found while the UIM is reported absent stops the loop with
                    // DeviceException; messages earlier in the list have already been deleted.
                    if((k & 0x100) != 0) {
                        if(ModuleProperties.getInstance().getUIM() == false)
                            throw new DeviceException();
                    }
                    delete(k);
                }
            }
            else{
                // Both storages are the same here, so the public get(String) reads the right
                // directory for every status. That call also checks the UIM and the flags. With
                // UNREAD, it rewrites those files as READ just before they are deleted.
                List<ShortMessage> list = get("READ");
                if(type.equals(DELETE_TYPE_READ_SENT)|| type.equals(DELETE_TYPE_READ_SENT_UNSENT)
                    || type.equals(DELETE_TYPE_ALL)){
                    List<ShortMessage> list1 = get("SENT");
                    for(int i=0; i<list1.size(); i++)
                        list.add(list1.get(i));
                }
                if(type.equals(DELETE_TYPE_READ_SENT_UNSENT)|| type.equals(DELETE_TYPE_ALL)){
                    List<ShortMessage> list1 = get("UNSENT");
                    for(int i=0; i<list1.size(); i++)
                        list.add(list1.get(i));
                }
                if(type.equals(DELETE_TYPE_ALL)){
                    List<ShortMessage> list1 = get("UNREAD");
                    for(int i=0; i<list1.size(); i++)
                        list.add(list1.get(i));
                }
                for(int i=0; i<list.size(); i++){
                    int k = list.get(i).getMessageNumber();
                    if((k & 0x100) != 0) {
                        if(ModuleProperties.getInstance().getUIM() == false)
                            throw new DeviceException();
                    }
                    delete(k);
                }
            }
            return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Does the same scan as the public get(String) but for an explicitly named storage. It makes
     * none of the UIM or flag checks and leaves UNREAD files unchanged. An unknown status or
     * storage gives IllegalArgumentException.
     */
    private List<ShortMessage> get(String status, String storage){
        List<ShortMessage> l = new ArrayList<ShortMessage>();
        String messageBoxDir = messageBoxModuleDir;
        int total = TOTALNUM_MODULE;
        int storageTypeNumber = 0;
        if(status.equals("READ") || status.equals("UNREAD")
                || status.equals("SENT") || status.equals("UNSENT")){
             if(storage.equals(STORAGE_TYPE_UIM) == true){
                // UIM
                messageBoxDir = messageBoxUIMDir;
                storageTypeNumber = 0x100;
                total = TOTALNUM_UIM;
            }
            else if(storage.equals(STORAGE_TYPE_MODULE) == true){
                messageBoxDir = messageBoxModuleDir;
                storageTypeNumber = 0;
                total = TOTALNUM_MODULE;
            }
            else
                throw new IllegalArgumentException();
            for(int i=1; i<=total; i++){
                ShortMessage m = new ShortMessage();
                if(m.loadFromFile(messageBoxDir + String.valueOf(i)) == true ){
                    if(m.getAttribute(1).equals(status)){
                       m.setMessageNumber(0x1000 | storageTypeNumber | i);
                       l.add(m);
                    }
                }
            }
            return l;
        }
        else
            throw new IllegalArgumentException();
    }

    /**
     * Records a message as sent. After the checks it stamps attribute 11 with dt_sec, attribute 0
     * with SMS and status SENT. It then writes the message under the first free sent id in the
     * SENT directory, notifies onSend and returns that id (1..99). The passed object is modified
     * in place. A dt_sec outside 0..3 gives IllegalArgumentException, but only after the UIM
     * check, since the range test wraps the remaining checks.
     */
    public int send(ShortMessage message, boolean requestDR, int dt_sec)
        throws IllegalSettingException, CommunicationFailureException, RegulationException, ExternalStatusException,
        DeviceException, ShortMessageException {
        Logging.getInstance().putMethod(this, "send",  message.toString(), String.valueOf(requestDR), String.valueOf(dt_sec) );
        if(ModuleProperties.getInstance().getUIM() == false)
            throw new ExternalStatusException(ModuleProperties.getInstance().getExternalStatusExceptionStatus(),
                    ModuleProperties.getInstance().getExternalStatusExceptionMessage());
        if ((dt_sec >= 0) && (dt_sec <= 3)) {
            // A TEXT message must carry a destination number; messages in other formats may have
            // none.
            if (message.getFormat().equals("TEXT") && (message.getToPhoneNumber() == null)) {
                throw new IllegalSettingException();
            }
            // RegulationException only when bits 1 and 2 of the regulation value are both set;
            // either bit alone lets the send continue.
            if (((ModuleProperties.getInstance().getRegulation() & 1) != 0)
                    && ((ModuleProperties.getInstance().getRegulation() & 2) != 0))
                throw new RegulationException();
            if(ModuleProperties.getInstance().getCommunicationFailureException() == true)
                throw new CommunicationFailureException(
                        ModuleProperties.getInstance().getCommunicationFailureExceptionStatus(),
                        ModuleProperties.getInstance().getCommunicationFailureExceptionMessage());
            if(ModuleProperties.getInstance().getDeviceException() == true)
                throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());
            if(NetProperties.getInstance().getShortMessageException())
                throw new ShortMessageException(NetProperties.getInstance().getShortMessageExceptionStatus(),
                        NetProperties.getInstance().getShortMessageExceptionMessage());
            message.setAttribute(11, String.valueOf(dt_sec));
            message.setAttribute(0, "SMS");
            message.setAttribute(1, "SENT");
            // When all 99 sent ids are taken, this is reported as a communication failure with the
            // configured status and message.
            int messageid = getSentNumber();
            if(messageid == -1)
                throw new CommunicationFailureException(
                        ModuleProperties.getInstance().getCommunicationFailureExceptionStatus(),
                        ModuleProperties.getInstance().getCommunicationFailureExceptionMessage());
            message.saveToFile(messageBoxSentDir + String.valueOf(messageid));
            if(messageBoxListener != null)
                messageBoxListener.onSend(this, messageid);
            return messageid;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Sends a stored box message by number. get(int) loads it, turning UNREAD into READ, and READ
     * or UNREAD messages are refused, so only SENT or UNSENT entries go out. An UNREAD message
     * refused here has already been rewritten as READ on disk. The return value is the sent id
     * from send(ShortMessage...), not the box number.
     */
    public int send(int messageNumber, boolean requestDR, int dt_sec)
        throws IllegalSettingException, CommunicationFailureException, RegulationException,ExternalStatusException,
        DeviceException, ShortMessageException {
        Logging.getInstance().putMethod(this, "send",  String.valueOf(messageNumber), String.valueOf(requestDR), String.valueOf(dt_sec) );
        ShortMessage message = get(messageNumber);
        String status = message.getAttribute(1);
        if("READ".equals(status) || "UNREAD".equals(status))
            throw new IllegalArgumentException();
        // 送信
        int retval = send(message, requestDR, dt_sec);
        if(retval != -1){
            String messageBoxDir = messageBoxModuleDir;
            // The box copy is rewritten under the directory named by the message number, using the
            // slot from the low byte.
            if((messageNumber & 0x100) != 0){
                messageBoxDir = messageBoxUIMDir;
            }
            // The object already carries SENT and the other attributes stamped by
            // send(ShortMessage...). This line and the save below write that state back into the
            // box slot, so an UNSENT entry becomes SENT there too.
            message.setAttribute(1, "SENT");
                message.saveToFile(messageBoxDir + String.valueOf(messageNumber & 0xFF));
        }
        return retval;
    }

    /**
     * Stores a message in the first free slot of the send storage and returns its box number; e.g.
     * if UIM slot 4 is the first free one, the result is 0x1104. The status attribute is left as
     * the caller set it. The UIM check applies only when typeSend is UIM. If no slot is free,
     * ShortMessageException is thrown with no status.
     */
    public int save(ShortMessage message)
        throws IllegalArgumentException, ExternalStatusException, DeviceException, ShortMessageException {
        Logging.getInstance().putMethod(this, "save", message.toString() );
        /* Message number start form 1*/
        String messageBoxDir = messageBoxModuleDir;
        int total = TOTALNUM_MODULE;
        int storageTypeNumber = 0;
        if(typeSend.equals(STORAGE_TYPE_UIM)){
            messageBoxDir = messageBoxUIMDir;
            total = TOTALNUM_UIM;
            storageTypeNumber = 0x100;
            if(ModuleProperties.getInstance().getUIM() == false)
                throw new ExternalStatusException(ModuleProperties.getInstance().getExternalStatusExceptionStatus(),
                        ModuleProperties.getInstance().getExternalStatusExceptionMessage());
        }
        if(ModuleProperties.getInstance().getDeviceException() == true)
            throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());
        if(NetProperties.getInstance().getShortMessageException())
            throw new ShortMessageException(NetProperties.getInstance().getShortMessageExceptionStatus(),
                    NetProperties.getInstance().getShortMessageExceptionMessage());

        if (message.getFormat().equals("TEXT") &&
                (message.getToPhoneNumber() == null)) {
            throw new IllegalArgumentException();
        }
        // A slot counts as free only when no file exists, so a slot whose file exists but fails to
        // load is still treated as taken.
        for(int i=1; i<=total; i++){
            File f = new File( messageBoxDir + String.valueOf(i));
            if(f.exists() == false){
                int messagenumber = 0x1000 | storageTypeNumber | i;
                message.setMessageNumber(messagenumber);
                message.saveToFile(messageBoxDir + String.valueOf(i));
                return messagenumber;
            }
        }
        throw new ShortMessageException();
    }
    /**
     * Returns the slot capacity of the storage chosen for the action, 20 for UIM or 8 for module,
     * not the number of stored messages. It requires the UIM even when that storage is module.
     */
    public int getTotalMessageNumber(String actionType) throws DeviceException, ExternalStatusException, ShortMessageException {
        Logging.getInstance().putMethod(this, "getTotalMessageNumber", actionType);
        if(ModuleProperties.getInstance().getUIM() == false)
            throw new ExternalStatusException(ModuleProperties.getInstance().getExternalStatusExceptionStatus(),
                    ModuleProperties.getInstance().getExternalStatusExceptionMessage());
        if(ModuleProperties.getInstance().getDeviceException() == true)
            throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());
        if(NetProperties.getInstance().getShortMessageException())
            throw new ShortMessageException(NetProperties.getInstance().getShortMessageExceptionStatus(),
                    NetProperties.getInstance().getShortMessageExceptionMessage());

        String type = "";
        if(actionType.equals(ACTION_TYPE_RECEIVE))
            type = typeReceive;
        else if(actionType.equals(ACTION_TYPE_SEND))
            type = typeSend;
        else
            throw new IllegalArgumentException();

        if(type.equals(STORAGE_TYPE_UIM) == true)
            return TOTALNUM_UIM;

        return TOTALNUM_MODULE;
    }

    /**
     * Counts loadable files in the action's storage whose status is one of the four known values.
     * When both actions share a directory, the count for either action includes received and saved
     * messages alike. getStorage runs before anything else, so an absent UIM gives
     * ExternalStatusException even for module storage, and an unknown action type gives
     * IllegalArgumentException from getStorage.
     */
    public int getSavedMessageNumber(String actionType) throws DeviceException, ExternalStatusException, ShortMessageException {
        Logging.getInstance().putMethod(this, "getSavedMessageNumber", actionType);
        int count = 0;
        String messageBoxDir = getStorage(actionType).equals(STORAGE_TYPE_UIM) ? messageBoxUIMDir : messageBoxModuleDir;
        int total = getStorage(actionType).equals(STORAGE_TYPE_UIM) ? TOTALNUM_UIM : TOTALNUM_MODULE;
        if(getStorage(actionType).equals(STORAGE_TYPE_UIM) && (ModuleProperties.getInstance().getUIM() == false))
            throw new ExternalStatusException(ModuleProperties.getInstance().getExternalStatusExceptionStatus(),
                    ModuleProperties.getInstance().getExternalStatusExceptionMessage());
        if(ModuleProperties.getInstance().getDeviceException() == true)
            throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());
        if(NetProperties.getInstance().getShortMessageException())
            throw new ShortMessageException(NetProperties.getInstance().getShortMessageExceptionStatus(),
                    NetProperties.getInstance().getShortMessageExceptionMessage());

        if(actionType.equals(ACTION_TYPE_RECEIVE) || actionType.equals(ACTION_TYPE_SEND)){
            for(int i=1; i<=total; i++){
                ShortMessage message = new ShortMessage();
                if(message.loadFromFile(messageBoxDir + String.valueOf(i)) == true){
                    String status = message.getAttribute(1);
                                        if(status.equals("READ") || status.equals("UNREAD")
                                                        || status.equals("SENT") || status.equals("UNSENT"))
                        count++;
                }
            }
            return count;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Chooses the storage for one action. The storage value is checked first: MODULE passes with
     * no extra check, UIM requires the UIM present, and anything else gives
     * IllegalArgumentException. The flag checks follow, and only then is the action type matched.
     * Existing files are not moved, so messages in the other directory drop out of get(String),
     * save and receive. They can still be reached by number while isValidMessageNumber accepts
     * their storage bit.
     */
    public void setStorage(String actionType, String storage) throws DeviceException, ExternalStatusException, ShortMessageException {
        Logging.getInstance().putMethod(this, "setStorage", actionType, storage);

        if(storage.equals(STORAGE_TYPE_MODULE) == true);
        else if(storage.equals(STORAGE_TYPE_UIM) == true){
            if(ModuleProperties.getInstance().getUIM() == false)
                throw new ExternalStatusException(ModuleProperties.getInstance().getExternalStatusExceptionStatus(),
                        ModuleProperties.getInstance().getExternalStatusExceptionMessage());
        }
        else
            throw new IllegalArgumentException();
        if(ModuleProperties.getInstance().getDeviceException() == true)
            throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());
        if(NetProperties.getInstance().getShortMessageException())
            throw new ShortMessageException(NetProperties.getInstance().getShortMessageExceptionStatus(),
                    NetProperties.getInstance().getShortMessageExceptionMessage());

        if(actionType.equals(ACTION_TYPE_SEND)){
            typeSend = storage;
            return;
        }
        if(actionType.equals(ACTION_TYPE_RECEIVE)){
            typeReceive =storage;
            return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Returns the current storage for the action. It throws ExternalStatusException whenever the
     * UIM is absent, even if the stored value is MODULE.
     */
    public String getStorage(String actionType) throws ExternalStatusException{
        Logging.getInstance().putMethod(this, "getStorage", actionType);

        if(ModuleProperties.getInstance().getUIM() == false)
            throw new ExternalStatusException(ModuleProperties.getInstance().getExternalStatusExceptionStatus(),
                    ModuleProperties.getInstance().getExternalStatusExceptionMessage());

        if(actionType.equals(ACTION_TYPE_SEND)){
                return typeSend;
        }
        if(actionType.equals(ACTION_TYPE_RECEIVE)){
                return typeReceive;
        }
        throw new IllegalArgumentException();
    }
	/**
	 * Replaces any earlier listener; passing null stops all callbacks.
	 */
	void setShortMessageBoxListener(ShortMessageBoxListener listener) {
		messageBoxListener = listener;
	}
	/**@hide*/
	boolean receive(ShortMessage message)throws DeviceException{
        String messageBoxDir = messageBoxModuleDir;
        int total = TOTALNUM_MODULE;
        int storageTypeNumber = 0;
        int messagenumber;
        Date date = new Date();
        message.setAttribute(1, "UNREAD");
        message.setReceiveTime(date.getTime());
        if(typeReceive.equals(STORAGE_TYPE_UIM)){
            messageBoxDir = messageBoxUIMDir;
            storageTypeNumber = 0x100;
            total = TOTALNUM_UIM;
        }
        // Uses the same first-free-slot rule as save, so received and saved messages share the
        // slots of one directory when both storages agree.
        for(int i=1; i<=total; i++){
            File f = new File( messageBoxDir + String.valueOf(i));
            if(f.exists() == false){
                messagenumber = 0x1000 | storageTypeNumber | i;
                message.setMessageNumber(messagenumber);
                Logging.getInstance().put("SMS save to" + String.valueOf(i));
                message.saveToFile(messageBoxDir + String.valueOf(i));
                if(messageBoxListener != null)
                    messageBoxListener.onReceived(this, messagenumber, message, false);
                return true;
            }
        }
        /*if all messagebox is full, onFull will be called*/
        if(typeReceive.equals(STORAGE_TYPE_UIM)){
            if(messageBoxListener != null){
                messageBoxListener.onFull(this);
                return true;
            }
            return false;
        }
        // the oldest READ message in the module box is overwritten
        ShortMessage tempMsg = null;
        int oldestNumber = 0;
        // Picks the READ message with the smallest receive time. The strict comparison keeps the
        // lower slot on a tie, e.g. slots 2 and 6 both at time 500 give slot 2. UNREAD, SENT and
        // UNSENT messages are never overwritten.
        for(int i=1; i<=total; i++){
            ShortMessage m = new ShortMessage();
            if(m.loadFromFile(messageBoxDir + String.valueOf(i)) == true){
                if(m.getAttribute(1).equals("READ")){
                        if(tempMsg == null){
                            tempMsg = m;
                            oldestNumber =i;
                        }
                        else{
                            if(tempMsg.getReceiveTime()  > m.getReceiveTime() ){
                                tempMsg = m;
                                oldestNumber =i;
                            }
                        }
                }
            }
        }
        if(tempMsg != null){
            try {
                // delete(int) repeats the flag checks. Its ExternalStatusException and
                // ShortMessageException are printed and ignored, so saveToFile is still called for
                // the slot. A DeviceException leaves receive before anything is written.
                delete(storageTypeNumber | 0x1000 | oldestNumber);
            }
            catch (ExternalStatusException e)
            {
                e.printStackTrace();
            } catch (ShortMessageException e) {
                e.printStackTrace();
            } 
            messagenumber = storageTypeNumber | 0x1000 | oldestNumber;
            message.setMessageNumber(messagenumber);
            Logging.getInstance().put("SMS save to" + String.valueOf(oldestNumber));
            message.saveToFile(messageBoxDir + String.valueOf(oldestNumber));
            if(messageBoxListener != null)
                messageBoxListener.onReceived(this, messagenumber, message, true);
            return true;
        }
        /*if all message donot have READ message, onFull will be called*/
        if(messageBoxListener != null){
            messageBoxListener.onFull(this);
            return true;
        }
        return false;
	}

	/**
	 * Chooses the directory from the 0x100 bit alone; all other bits are ignored, so 0x1105 and
	 * 0x0105 both map to the UIM directory.
	 */
	private String getMessageDir(int messageNumber){
            String messageBoxDir = messageBoxModuleDir;
            if((messageNumber & 0x100) != 0){
                messageBoxDir = messageBoxUIMDir;
            }
            return messageBoxDir;
	}

	/**
	 * Returns the lowest sent id from 1 to 99 that has no file yet, so an id becomes free again
	 * once its file is gone; returns -1 when all 99 exist. Nothing in this class removes sent
	 * files.
	 */
	private int getSentNumber()
	{
            for(int i = 1; i <= MAX_SENT; i++)
            {
                File f = new File(messageBoxSentDir + String.valueOf(i));
                if(f.exists() == false)
                {
                    return i;
                }
            }
            return -1;
	}

    /**
     * Accepts a number only if it has the 0x1000 flag and its storage bit matches a storage used
     * by at least one action. A UIM number (0x100 set) is refused when both actions use MODULE,
     * and a module number is refused when both use UIM. The slot range is not checked, so 0x10FF
     * passes here and fails later because no file 255 exists.
     */
    private boolean isValidMessageNumber(int messageNumber)
    {
        if ((messageNumber & 0x1000) == 0)
            return false;
        if ((messageNumber & 0x100) != 0)
        {
            if (typeReceive.equals(STORAGE_TYPE_MODULE) && typeSend.equals(STORAGE_TYPE_MODULE))
                return false;
        }
        else
        {
            if (typeReceive.equals(STORAGE_TYPE_UIM) && typeSend.equals(STORAGE_TYPE_UIM))
                return false;
        }

        return true;
    }
}
