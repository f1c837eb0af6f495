package com.talsano.module.connection;

/**
 * Class for Connection manager
 */
public class ConnectionManagerImpl extends ConnectionManager {
}
