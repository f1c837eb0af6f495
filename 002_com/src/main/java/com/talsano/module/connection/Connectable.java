package com.talsano.module.connection;

/**
 * Interface of connections
 *
 */
public interface Connectable {
}
