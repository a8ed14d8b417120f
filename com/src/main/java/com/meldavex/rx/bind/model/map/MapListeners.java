/*
 * Keeps map listeners in a Swing EventListenerList and notifies them of added, replaced and
 * removed entries. The list is created on first use by a synchronized getter. Each fire method
 * reads the listener array and walks it from the last registration to the first. equals and
 * hashCode compare the underlying lists, and two instances that never created a list count as
 * equal.
 */
package com.meldavex.rx.bind.model.map;

import java.io.Serializable;

import javax.swing.event.EventListenerList;

import org.jetbrains.annotations.Nullable;

/**
 * Manages and notifies map listeners.
 *
 */
public class MapListeners<KeyType, ValueType> implements Serializable {

  /**
   * Stays null until the first add, remove, isEmpty or fire call creates it through
   * getEventListenerList.
   */
  @Nullable private EventListenerList listenerList;

  public boolean isEmpty() {
    return getEventListenerList().getListenerCount() == 0;
  }

  public void addMapListener(MapListener<KeyType, ? super ValueType> listener) {
    getEventListenerList().add(MapListener.class, listener);
  }

  public void removeMapListener(MapListener<KeyType, ? super ValueType> listener) {
    getEventListenerList().remove(MapListener.class, listener);
  }

  public void fireAdded(KeyType key, ValueType value) {
    // The array holds alternating pairs of registration class and listener, so the listener at i +
    // 1 belongs to the class at i.
    Object[] listeners = getEventListenerList().getListenerList();
    // Process the listeners last to first, notifying those that are interested in this event
    if (listeners.length > 0) {
      // With two listeners the array has length 4, so i visits 2 and then 0, and the most recently
      // added listener is notified first.
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
        // The identity test keeps only pairs registered under MapListener.class.
        if (listeners[i] == MapListener.class) {
          ((MapListener) listeners[i + 1]).added(key, value);
        }
      }
    }
  }

  public void fireReplaced(KeyType key, ValueType oldValue, ValueType newValue) {
    Object[] listeners = getEventListenerList().getListenerList();
    // Process the listeners last to first, notifying those that are interested in this event
    if (listeners.length > 0) {
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
        // Arguments go to replaced with the new value first, matching MapListener's order even
        // though this method takes the old value first.
        if (listeners[i] == MapListener.class) {
          ((MapListener) listeners[i + 1]).replaced(key, newValue, oldValue);
        }
      }
    }
  }

  public void fireRemoved(Object key, ValueType value) {
    Object[] listeners = getEventListenerList().getListenerList();
    // Process the listeners last to first, notifying those that are interested in this event
    if (listeners.length > 0) {
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
        if (listeners[i] == MapListener.class) {
          ((MapListener) listeners[i + 1]).removed(key, value);
        }
      }
    }
  }

  /**
   * Synchronized so that two first calls at once still create only one list.
   */
  private synchronized EventListenerList getEventListenerList() {
    if (listenerList == null) {
      listenerList = new EventListenerList();
    }
    return listenerList;
  }

  @Override
  public synchronized boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    MapListeners that = (MapListeners)o;

    // Equal when both lists are null or when the two lists are equal.
    return !(listenerList != null ? !listenerList.equals(that.listenerList) : that.listenerList != null);
  }

  @Override
  public synchronized int hashCode() {
    return listenerList != null ? listenerList.hashCode() : 0;
  }
}
