/*
 * Keeps listeners for all properties in one list and listeners for named properties in per-name
 * lists. Firing notifies the all-property listeners first, then those registered for the event's
 * property name. Copy-on-write lists let firing iterate over a snapshot while adds and removes go
 * on, and the map itself is guarded by this object's lock.
 */
package com.meldavex.rx.bind.model.bean;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

final public class PropertyListenerMap {

    /**
     * Accessed without this object's lock, because CopyOnWriteArrayList is safe for concurrent use
     * on its own.
     */
    private final CopyOnWriteArrayList<PropertyChangeListener> unboundListeners = new CopyOnWriteArrayList();

    /**
     * A plain HashMap, so every read and write happens under synchronized (this).
     */
    private final Map<String, CopyOnWriteArrayList<PropertyChangeListener>> boundListeners = new HashMap();

    public PropertyListenerMap() {
    }

    public void add(String name, PropertyChangeListener listener) {
        if (name == null) {
            unboundListeners.add(listener);
        } else {
            final CopyOnWriteArrayList<PropertyChangeListener> aList;
            synchronized (this) {
                CopyOnWriteArrayList<PropertyChangeListener> list = boundListeners.get(name);
                if (list == null) {
                    list = new CopyOnWriteArrayList<PropertyChangeListener>();
                    boundListeners.put(name, list);
                }
                aList = list;
                // Duplicates are allowed: adding the same listener twice means it is notified
                // twice per event.
                aList.add(listener);
            }
        }
    }

    public void remove(String name, PropertyChangeListener listener) {
        if (name == null) {
            unboundListeners.remove(listener);
        } else {
            synchronized (this) {
                final CopyOnWriteArrayList<PropertyChangeListener> aList = boundListeners.get(name);
                if (aList != null) {
                    // Removes one occurrence; an emptied list is dropped from the map so that
                    // unused names do not pile up.
                    aList.remove(listener);
                    if (aList.isEmpty()) {
                        boundListeners.remove(name);
                    }
                }
            }
        }
    }


    /**
     * Shared empty result for names with no listeners; it is only read, never written.
     */
    private static final List<PropertyChangeListener> EMPTY_LISTENER_LIST = new ArrayList<PropertyChangeListener>();

    @NotNull
    private List<PropertyChangeListener> getBoundListeners(@NotNull String name) {

        final List<PropertyChangeListener> aList;

        synchronized (this) {
            // The live list is returned and iterated outside the lock, which relies on
            // copy-on-write iteration over a snapshot.
            aList = boundListeners.get(name);
        }
        final List<PropertyChangeListener> returnList = aList == null ? EMPTY_LISTENER_LIST : aList;

        return returnList;

    }

    public void firePropertyChange(PropertyChangeEvent event) {
        for (PropertyChangeListener listener : unboundListeners) {
            listener.propertyChange(event);
        }
        // A PropertyChangeEvent may carry a null name; HashMap.get(null) then finds nothing, so
        // only the all-property listeners are notified.
        for (PropertyChangeListener listener : getBoundListeners(event.getPropertyName())) {
            listener.propertyChange(event);
        }
    }

}
