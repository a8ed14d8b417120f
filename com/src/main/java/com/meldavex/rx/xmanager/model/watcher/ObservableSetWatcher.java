/*
 * Watches an ObservableSet and maps each element to its child watcher, with null for elements that
 * are not watched. A weakly registered SetListener keeps the map in step: its callbacks create or
 * release watchers, then call subjectChanged. release releases all children and unregisters the
 * listener.
 */
package com.meldavex.rx.xmanager.model.watcher;

import com.meldavex.rx.bind.model.set.ObservableSet;
import com.meldavex.rx.bind.model.set.SetListener;
import com.meldavex.rx.bind.model.set.WeakSetListener;

import java.util.HashMap;
import java.util.Map;

class ObservableSetWatcher extends Watcher {
    /**
     * Keyed by the element itself, so lookup on removal depends on the element's equals and
     * hashCode.
     */
    private final Map<Object, Watcher> childWatchers = new HashMap<>();
    private final WeakSetListener weakListener;

    ObservableSetWatcher(final ObservableSet subject, final Watcher parent) {
        super(subject, parent);

        weakListener = WeakSetListener.add(subject, listener);

        for (Object value : subject) {
            Watcher watcher = create(value, this);
            childWatchers.put(value, watcher);
        }
    }

    @Override
    public ObservableSet getSubject() {
        return (ObservableSet) super.getSubject();
    }

    @Override
    public void release() {
        super.release();

        for (Watcher watcher : childWatchers.values()) {
            if (watcher != null) {
                watcher.release();
            }
        }

        weakListener.unregister();
    }

    private final SetListener listener = new SetListener() {
        @Override
        public void added(final Object value) {
            Watcher watcher = create(value, ObservableSetWatcher.this);
            // An element that create does not watch is stored with a null watcher.
            childWatchers.put(value, watcher);

            subjectChanged();
        }

        @Override
        public void removed(final Object value) {
            // Removing an element that has no entry yields null, and nothing is released.
            Watcher watcher = childWatchers.remove(value);
            if (watcher != null) {
                watcher.release();
            }

            subjectChanged();
        }
    };
}
