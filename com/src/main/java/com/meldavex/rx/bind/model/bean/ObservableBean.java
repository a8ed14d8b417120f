package com.meldavex.rx.bind.model.bean;

import java.beans.PropertyChangeListener;

/**
 * AbstractObjectBean ignores null listeners and does nothing when asked to remove a listener that
 * was never added.
 */
public interface ObservableBean extends Observable {
    /**
     * Adds a PropertyChangeListener for all properties.
     *
     *
     * @param listener The listener to be added
     */
    void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * Removes a PropertyChangeListener registered for all properties.
     *
     * @param listener The listener to be removed
     */
    void removePropertyChangeListener(PropertyChangeListener listener);


    /**
     * Adds a PropertyChangeListener for a specific property.
     *
     * @param propertyName The name of the property
     * @param listener The listener to be added
     */
    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    /**
     * Removes a PropertyChangeListener for a specific property.
     *
     * @param propertyName The name of the property
     * @param listener The listener to be removed
     */
    void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);


}
