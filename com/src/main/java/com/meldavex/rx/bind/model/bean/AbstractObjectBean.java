/*
 * Base ObservableBean that creates its PropertyListenerMap on the first add, holding the bean's
 * lock while adding and removing. Firing reads the map reference under the lock and notifies
 * listeners after releasing it. Null listeners are ignored, and removing before any add does
 * nothing.
 */
package com.meldavex.rx.bind.model.bean;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AbstractObjectBean implements ObservableBean {

    @Override
    public final synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        if (listener == null) {
            return;
        }

        // A null name stores the listener in the map's list for all properties.
        ensureAndGetListenerSupport().add(null, listener);

    }


    @NotNull
    private synchronized PropertyListenerMap ensureAndGetListenerSupport() {
        if (listenerSupport == null) {
            listenerSupport = new PropertyListenerMap();
        }
        return listenerSupport;
    }

    @Override
    public final synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        // With no map there is nothing to remove, so none is created.
        if (listener == null || listenerSupport == null) {
            return;
        }
        listenerSupport.remove(null, listener);

    }


    @Override
    public final synchronized void addPropertyChangeListener(@NotNull String propertyName, PropertyChangeListener listener) {
        if (listener == null) {
            return;
        }

        ensureAndGetListenerSupport().add(propertyName, listener);

    }

    @Override
    public final synchronized void removePropertyChangeListener(@NotNull String propertyName, PropertyChangeListener listener) {
        if (listener == null || listenerSupport == null) {
            return;
        }
        listenerSupport.remove(propertyName, listener);
    }


    protected void firePropertyChange(@NotNull String propertyName, @Nullable Object oldValue, @Nullable Object newValue) {
        // This is a reference comparison: two equal but distinct strings still fire, while passing
        // the same instance twice never does.
        if (oldValue != newValue) {
            firePropertyUnchecked(propertyName,
                    oldValue,
                    newValue);
        }
    }

    void firePropertyUnchecked(@NotNull String propertyName, @Nullable Object oldValue, @Nullable Object newValue) {
        final PropertyListenerMap aListenerSupport;
        // The reference is read under the lock, and listeners are called only after it is
        // released.
        synchronized (this) {
            aListenerSupport = listenerSupport;
        }
        // If no listener was ever added, no event object is built.
        if (aListenerSupport == null) {
            return;
        }
        aListenerSupport.firePropertyChange(new PropertyChangeEvent(this, propertyName, oldValue, newValue));
    }

    /**
     * Stays null until the first add. The code shown never resets it, even when every listener has
     * been removed.
     */
    private PropertyListenerMap listenerSupport = null;
}
