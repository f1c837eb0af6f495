/*
 * Holds an application name and its area name, set once by a package-private constructor so only
 * com.talsano.module code can create one; both getters log their call.
 */
package com.talsano.module;

import com.talsano.win.Logging;

public final class Application {
    private String applicationName;
    private String areaName;

    Application(String name, String areaName)
    {
        this.applicationName = name;
        this.areaName = areaName;
    }

    public String getName()
    {
        Logging.getInstance().putMethod(this, "getName");
        return this.applicationName;
    }
    
    public String getApplicationAreaName()
    {
        Logging.getInstance().putMethod(this, "getApplicationAreaName");
        return this.areaName;
    }
}
