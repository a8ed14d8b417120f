/*
 * Keeps the registered set listeners and delivers each added or removed value to all of them in
 * registration order. A listener added twice is called twice, and one remove drops only one of its
 * registrations.
 */
package com.meldavex.rx.bind.model.set;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of one {@link ObservableSet}, and the firing of its events.
 */
final class SetListeners<Type> {

    /**
     * Copy-on-write, so a listener may register or unregister during firing.
     */
    private final List<SetListener<? super Type>> listeners = new CopyOnWriteArrayList<SetListener<? super Type>>();

    void addSetListener(SetListener<? super Type> listener) {
        listeners.add(listener);
    }

    void removeSetListener(SetListener<? super Type> listener) {
        listeners.remove(listener);
    }

    void fireAdded(Type value) {
        // Iterates a snapshot, so a listener added while this loop runs is not called for this
        // value.
        for (SetListener<? super Type> listener : listeners) {
            listener.added(value);
        }
    }

    void fireRemoved(Type value) {
        for (SetListener<? super Type> listener : listeners) {
            listener.removed(value);
        }
    }
}
