/*
 * Callback interface for input shutdown, output shutdown and close events.
 */
package com.meldavex.rx.nio;

public interface ClientListener {
    void inputShutdown();
    void outputShutdown();
    void closed();
}
