/*
 * Lazily creates and hands out one PIN manager, connection manager, voice controller and packet
 * controller, plus one location provider per location-system index, from a single shared
 * ModuleManager. Flags in ModuleProperties decide whether calls throw ModuleException,
 * DeviceException or ExternalStatusException, and its system-update status moves through the
 * SYSTEM_UPDATE_* values. updateSystem moves IDLE to DOWNLOADING, ModuleFunctions.requestReset
 * moves DOWNLOADING to DOWNLOAD_COMPLETE, reset moves DOWNLOAD_COMPLETE to REWRITING, and
 * cancelSystemUpdate returns a non-idle status to IDLE. turnOff and changeApplication only log and
 * print a terminal message.
 */
package com.talsano.module;

import com.talsano.module.connection.ConnectionManager;
import com.talsano.module.connection.ConnectionManagerImpl;
import com.talsano.module.location.LocationProvider;
import com.talsano.module.location.LocationProviderImpl;
import com.talsano.module.net.PacketController;
import com.talsano.module.net.PacketControllerImpl;
import com.talsano.module.net.VoiceController;
import com.talsano.module.net.VoiceControllerImpl;
import com.talsano.win.Logging;

import java.util.Date;
import java.util.List;

public class ModuleManager {
    public static final int SYSTEM_UPDATE_IDLE                  = 0;    //初期状態
    public static final int SYSTEM_UPDATE_DOWNLOADING           = 1;    //ダウンロード中
    public static final int SYSTEM_UPDATE_DOWNLOAD_COMPLETE     = 2;    //ダウンロード完了
    public static final int SYSTEM_UPDATE_REWRITING             = 3;    //書き換え中
    public static final int SYSTEM_UPDATE_SENDING_COMPINFO      = 4;    //完了報告中

    /**
     * Set only inside the synchronized getInstance, so two threads cannot create two managers.
     */
    private static ModuleManager moduleManagerInstance = null;

    private PINManager          pinManagerInstance;
    private ConnectionManager   connectionManagerInstance;
    private LocationProvider    locationProviderInstance[];
    private VoiceController     voiceControllerInstance;
    private PacketController    packetControllerInstance;


    /**
     * The helper fields stay null until their getters first run; when the module-exception flag is
     * set the constructor throws, so getInstance leaves the singleton null and tries again on its
     * next call.
     */
    private ModuleManager() throws ModuleException {
        pinManagerInstance          = null;
        connectionManagerInstance   = null;
        // Fixed at three slots, so getLocationProvider accepts indices 0 to 2 only.
        locationProviderInstance    = new LocationProvider[3];
        voiceControllerInstance     = null;
        packetControllerInstance    = null;

        if (ModuleProperties.getInstance().getModuleException() == true) {
            throw new ModuleException(ModuleProperties.getInstance().getModuleExceptionMessage());
        }
    }

    public static synchronized ModuleManager getInstance() 
            throws ModuleException
    {
        if (moduleManagerInstance == null) {
            moduleManagerInstance = new ModuleManager();
        }
        Logging.getInstance().putMethod(moduleManagerInstance, "getInstance");
        return moduleManagerInstance;
    }

    /**
     * The declared exceptions can only come from new PINManager(); when it throws the field stays
     * null and a later call tries again.
     */
    public PINManager getPINManager()
            throws ExternalStatusException,
                   ModuleException,
                   DeviceException
    {
        synchronized(this) {
            Logging.getInstance().putMethod(this, "getPINManager");
            if (pinManagerInstance == null) {
                pinManagerInstance = new PINManager();
            }
        }
        return pinManagerInstance;
    }
    
    public ConnectionManager getConnectionManager()
    {
        synchronized(this) {
            Logging.getInstance().putMethod(this, "getConnectionManager");
            if (connectionManagerInstance == null)
            {
                connectionManagerInstance = new ConnectionManagerImpl();
            }
        }
        return connectionManagerInstance;
    }

    /**
     * Each index caches its own LocationProviderImpl; an index outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException after the call has been logged.
     */
    public LocationProvider getLocationProvider(int locationSystem)
    {
        synchronized(this)
        {
            Logging.getInstance().putMethod(this, "getLocationProvider", String.valueOf(locationSystem));
            if (locationProviderInstance[locationSystem] == null)
            {
                locationProviderInstance[locationSystem] = new LocationProviderImpl(locationSystem);
            }
        }
        return locationProviderInstance[locationSystem];
    }

    public VoiceController getVoiceController()
    {
        synchronized(this)
        {
            Logging.getInstance().putMethod(this, "getVoiceController");
            if (voiceControllerInstance == null)
            {
                voiceControllerInstance = new VoiceControllerImpl();
            }
        }
        return voiceControllerInstance;
    }

    public PacketController getPacketController()
    {
        synchronized(this)
        {
            Logging.getInstance().putMethod(this, "getPacketController");
            if (packetControllerInstance == null)
            {
                packetControllerInstance = new PacketControllerImpl();
            }
        }
        return packetControllerInstance;
    }

    /**
     * The listener is kept in a static field of ModuleFunctions, so one set here replaces any
     * listener set before and receives the reset and update callbacks.
     */
    public void setModuleListener(ModuleListener moduleListener)
    {
        Logging.getInstance().putMethod(
            this, "setModuleListener", (moduleListener == null) ? "null" : moduleListener.toString());
        ModuleFunctions.setModuleListener(moduleListener);
    }

    // タイマー未使用時。
    public void turnOff()
            throws ModuleException
    {
        // A null date is passed on to mean that no timer is used.
        turnOff(null);
    }

    // タイマー使用指定
    public void turnOff(Date calendar)
            throws ModuleException
    {
        // Logging comes before the module-exception check, so a failing call is still recorded; no
        // module state changes.
        Logging.getInstance().putMethod(this, "turnOff", (calendar == null) ? "null" : calendar.toString());

        if (ModuleProperties.getInstance().getModuleException() == true) {
            throw new ModuleException(ModuleProperties.getInstance().getModuleExceptionMessage());
        }

        Logging.getInstance().printTerminalMessage("turnOff("+((calendar == null) ? "null" : calendar.toString())+")");
    }

    /**
     * Only SYSTEM_UPDATE_DOWNLOAD_COMPLETE advances, to SYSTEM_UPDATE_REWRITING; any other status
     * is left as it is, so a reset while IDLE only logs.
     */
    public void reset()
            throws ModuleException
    {
        Logging.getInstance().putMethod(this, "reset");
        
        if (ModuleProperties.getInstance().getModuleException() == true) {
            throw new ModuleException(ModuleProperties.getInstance().getModuleExceptionMessage());
        }
        
        // システムアップデートステータスの更新
        if (ModuleProperties.getInstance().getSystemUpdateStatus() == SYSTEM_UPDATE_DOWNLOAD_COMPLETE ) {
            ModuleProperties.getInstance().setSystemUpdateStatus(SYSTEM_UPDATE_REWRITING);
            Logging.getInstance().printTerminalMessage("システムの書き換えが開始されました。");
            // ログ画面に表示
            Logging.getInstance().put("システムの書き換えが開始されました。");
        }
    }

    /**
     * Returns one of the SYSTEM_UPDATE_* values unless the module-exception flag is set.
     */
    public int getSystemUpdateStatus() throws ModuleException
    {
        Logging.getInstance().putMethod(this, "getSystemUpdateStatus");

        if (ModuleProperties.getInstance().getModuleException() == true) {
            throw new ModuleException(ModuleProperties.getInstance().getModuleExceptionMessage());
        }
        
        return ModuleProperties.getInstance().getSystemUpdateStatus();
    }

    /**
     * The checks that come first in updateSystem and in creating the PINManager, in this order:
     * module error, device error, missing UIM.
     */
    static void checkModuleState()
            throws ModuleException,
                   DeviceException,
                   ExternalStatusException
    {
        // Package-private and static so other classes in this package can run the same checks; the
        // first flag found set decides which exception is thrown.
        if (ModuleProperties.getInstance().getModuleException() == true) {
            throw new ModuleException(ModuleProperties.getInstance().getModuleExceptionMessage());
        }
        if (ModuleProperties.getInstance().getDeviceException() == true) {
            throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());
        }

        // A missing UIM is reported with the status code and message stored in ModuleProperties.
        if (ModuleProperties.getInstance().getUIM() == false) {
            throw new ExternalStatusException(ModuleProperties.getInstance().getExternalStatusExceptionStatus(),
                                              ModuleProperties.getInstance().getExternalStatusExceptionMessage());
        }
    }

    public void updateSystem() 
            throws ModuleException,
                   DeviceException,
                   ExternalStatusException
    {
        Logging.getInstance().putMethod(this, "updateSystem");

        // Each check throws before the status is read.
        checkModuleState();
        
        // Only IDLE starts a download; calling again during DOWNLOADING or any later status
        // returns without logging the start message.
        if (ModuleProperties.getInstance().getSystemUpdateStatus() != SYSTEM_UPDATE_IDLE) {
            // 何かする必要は無い
            return;
        }
        ModuleProperties.getInstance().setSystemUpdateStatus(SYSTEM_UPDATE_DOWNLOADING);
        // ログ画面に表示
        Logging.getInstance().put("システムアップデートの実行が開始されました。");
        Logging.getInstance().printTerminalMessage("システムアップデートの実行が開始されました。");        
    }

    /**
     * Only the device flag is checked here, not the module flag; an IDLE status is a no-op.
     */
    public void cancelSystemUpdate() 
            throws DeviceException,
                   ModuleException
    {
        Logging.getInstance().putMethod(this, "cancelSystemUpdate");

        if (ModuleProperties.getInstance().getDeviceException() == true) {
            throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());
        }

        if (ModuleProperties.getInstance().getSystemUpdateStatus() == SYSTEM_UPDATE_IDLE){
            //初期状態にあるときは何もしない
            return;
        }
        else
        {
            //システムアップデートキャンセルに成功するか否か
            if(!ModuleProperties.getInstance().getCancelSystemUpdate())
            {
                // Thrown with a null message, leaving the update status unchanged.
                throw new ModuleException();
            }
            
            ModuleProperties.getInstance().setSystemUpdateStatus(SYSTEM_UPDATE_IDLE);
            //ログ画面に表示            
            Logging.getInstance().printTerminalMessage("システムアップデートの実行がキャンセルされました。");
        }
    }

    public List<Application> getApplicationList()
    {
        Logging.getInstance().putMethod(this, "getApplicationList");
        return ModuleProperties.getInstance().getApplicationList();
    }

    /**
     * application must not be null, since toString is called for the log line before any other
     * check.
     */
    public void changeApplication(Application application)
            throws ModuleException,
                   DeviceException
    {
        Logging.getInstance().putMethod(this, "changeApplication", application.toString());

        if (ModuleProperties.getInstance().getDeviceException() == true) {
            throw new DeviceException(ModuleProperties.getInstance().getDeviceExceptionMessage());
        }
        
        // 引数がアプリケーション一覧に含まれるかを確認する。含まれていればログ画面に表示し、含まれていなければModuleException
        List<Application> aList = ModuleProperties.getInstance().getApplicationList();
        int aListIndex = 0;        
        // Application does not override equals, so only the same objects that getApplicationList
        // returned will match; an empty list never matches.
        while(aListIndex < aList.size())
        {
            if(application.equals(aList.get(aListIndex)))
            {
                break;
            }
            
            ++aListIndex;
        }
        // The index only reaches the list size when no element matched, which is treated as an
        // invalid argument.
        if(aListIndex >= aList.size())
        {
            //引数が不正だったとき
            throw new ModuleException();
        }
        else
        {
            //引数が正しかったとき
            Logging.getInstance().printTerminalMessage("changeApplication("+aList.get(aListIndex).getName()+")");       
        }
    }
}
