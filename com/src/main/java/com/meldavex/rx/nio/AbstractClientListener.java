/*
 * Listener base whose shutdown and close callbacks do nothing, so subclasses override only the
 * events they need.
 */
package com.meldavex.rx.nio;

public abstract class AbstractClientListener implements ClientListener {
    @Override
    public void inputShutdown() {
    }

    @Override
    public void outputShutdown() {
    }

    @Override
    public void closed() {
    }
}
