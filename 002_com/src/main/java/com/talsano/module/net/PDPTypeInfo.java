/*
 * Abstract base whose subclasses report their packet data type, PPP or IP, through getPDPType.
 */
package com.talsano.module.net;

public abstract class PDPTypeInfo
{
    public static final int PDP_TYPE_PPP = 0x0000;
    public static final int PDP_TYPE_IP  = 0x0001;

    protected PDPTypeInfo() {}

    public abstract int getPDPType();
}
