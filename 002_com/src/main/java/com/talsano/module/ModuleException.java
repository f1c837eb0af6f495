/*
 * Checked exception for a module state error; the no-argument form passes a null message, and each
 * construction logs it.
 */
package com.talsano.module;

import com.talsano.win.Logging;

/**
 * モジュールエラーを示す例外。 モジュールの状態エラー時に発生する。 <br>
 */
public class ModuleException
    extends Exception
{
    public ModuleException()
    {
        this(null);
    }

    public ModuleException(String message)
    {
        super(message);
        Logging.getInstance().putMethod(this, "ModuleException", message);
    }

}
