/*
 * Holds the manager-listener list under a lock supplied by the owner and delivers added and
 * removed events to each listener in registration order.
 */
package com.meldavex.rx.service.node.xconnector;

import com.meldavex.rx.session.ClientConnectorController;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ClientConnectorManagerEvents {
    private final Object lock;

    @NotNull
    private final List<ClientConnectorManagerListener> listeners = new ArrayList<ClientConnectorManagerListener>();

    public ClientConnectorManagerEvents(Object lock) {
        this.lock = lock;
    }

    public void addListener(ClientConnectorManagerListener l) {
        synchronized (lock) {
            listeners.add(l);
        }
    }

    public void removeListener(ClientConnectorManagerListener l) {
        synchronized (lock) {
            // List.remove drops only the first equal entry, so a listener added twice needs two
            // removals.
            listeners.remove(l);
        }
    }

    public void fireAdded(ClientConnectorController clientConnector) {
        // Iteration runs over a snapshot, so listeners added or removed during delivery do not
        // affect the current pass.
        for(ClientConnectorManagerListener l : getListeners()) {
            l.added(clientConnector);
        }
    }

    public void fireRemoved(ClientConnectorController clientConnector) {
        for(ClientConnectorManagerListener l : getListeners()) {
            l.removed(clientConnector);
        }
    }

    @NotNull
    private ClientConnectorManagerListener[] getListeners() {
        synchronized (lock) {
            return listeners.toArray(new ClientConnectorManagerListener[listeners.size()]);
        }
    }
}
