/*
 * Keeps one static ModuleListener and forwards reset and system-update requests to it, doing
 * nothing when none is set. ModuleManager.setModuleListener stores the listener here, replacing
 * any earlier one.
 */
package com.talsano.module;

/**
 * ModuleListener#onReset()、ModuleListener#onSystemUpdate()、
 * ModuleListener#onSystemUpdateAbort(int)をEMU端末上の操作と結び付けるためのクラスでユーザが使用することは無い
 */
public class ModuleFunctions
{

    private static ModuleListener moduleListener_ = null;

    public static void setModuleListener(ModuleListener arg)
    {
        moduleListener_ = arg;
    }

    public static void requestSystemUpdate()
    {
        if (moduleListener_ != null)
        {
            moduleListener_.onSystemUpdate();
        }
    }

    public static void requestSystemUpdateAbort(int cause)
    {
        if (moduleListener_ != null)
        {
            moduleListener_.onSystemUpdateAbort(cause);
        }
    }

    public static void requestReset()
    {
        // Runs whether or not a listener is set, so a reset during a download leaves the status at
        // SYSTEM_UPDATE_DOWNLOAD_COMPLETE, which ModuleManager.reset then moves to
        // SYSTEM_UPDATE_REWRITING.
        if (ModuleProperties.getInstance().getSystemUpdateStatus() == ModuleManager.SYSTEM_UPDATE_DOWNLOADING)
        {
            ModuleProperties.getInstance().setSystemUpdateStatus(ModuleManager.SYSTEM_UPDATE_DOWNLOAD_COMPLETE);
        }

        if (moduleListener_ != null)
        {
            moduleListener_.onReset();
        }
    }
}
