package com.meldavex.rx.proxy;

/**
 * Implemented by objects that need to know when a unidirectional or bidirectional connector is closed.
 */
interface ConnectorListener {
    /**
     * Called after a connection has been closed. 
     */
    void closed();
}
