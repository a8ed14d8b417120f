/*
 * Keeps a list of close listeners and notifies them. Adding, removing and taking a snapshot are
 * synchronized, while fireClosed loops over a copied array outside the lock. Listeners may
 * therefore add or remove themselves during a callback without disturbing the loop.
 */
package com.meldavex.rx.proxy;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Manages listeners for connector events.
 */
class ConnectorEvents {
    private final List<ConnectorListener> listeners = new ArrayList<>();

    public synchronized void addListener(ConnectorListener listener) {
        // Duplicates are kept, so a listener added twice is called twice.
        listeners.add(listener);
    }
    
    public synchronized void removeListener(ConnectorListener listener) {
        listeners.remove(listener);
    }
    
    public void fireClosed() {
        for (ConnectorListener listener: getListeners()) {
            listener.closed();
        }
    }
    
    @NotNull
    private synchronized ConnectorListener[] getListeners() {
        return listeners.toArray(new ConnectorListener[listeners.size()]);
    }
}
