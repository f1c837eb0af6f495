/*
 * Abstract ModemController base for packet connections that ignores listener registration and
 * returns null for both session lookup and session creation. Its package-private constructor
 * limits subclasses to this package.
 */
package com.talsano.module.net;

/**
 * <p>
 * 本クラスは、パケット系コネクションモジュールを制御するためのクラスです。
 * </p>
 */
public abstract class PacketController extends ModemController {

    /**
     * 本コンストラクタは隠蔽する。
     */
    PacketController() {
        super();
    }

    @Override
    public void setModemControllerListener(ModemControllerListener modemControllerListener) {
    }

    @Override
    public Session getConnectedSession() {
        return null;
    }

    @Override
    public Session createSession(String pdpContext) {
        return null;
    }
}
