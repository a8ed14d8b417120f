/*
 * Keeps StateListener registrations and tells each one about a new State, guarding the list with
 * the lock supplied by the owner; StatefulObject supplies itself, so registration shares the
 * monitor used for its state changes.
 */
package com.meldavex.rx.service.state;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class StateEvents {
    private final Object lock;

    @NotNull
    private final List<StateListener> listeners = new ArrayList<>();

    public StateEvents(Object lock) {
        this.lock = lock;
    }

    public void addListener(StateListener listener) {
        synchronized (lock) {
            listeners.add(listener);
        }
    }

    public void removeListener(StateListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    public void fireStateChanged(State state) {
        for (StateListener listener : getListeners()) {
            listener.stateChanged(state);
        }
    }

    @NotNull
    private StateListener[] getListeners() {
        StateListener[] listeners;
        synchronized (lock) {
            // The list is copied under the lock and listeners run on the copy, so a listener may
            // register or remove listeners without disturbing the current round.
            listeners = this.listeners.toArray(new StateListener[this.listeners.size()]);
        }
        return listeners;
    }
}
