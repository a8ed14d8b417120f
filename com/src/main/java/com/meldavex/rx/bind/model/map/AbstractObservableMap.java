/*
 * Supplies the parts of an observable map that can be derived from others. Emptiness and
 * containment are answered through the size, keySet and values methods that subclasses provide.
 * Listener registration and event firing are forwarded to one private MapListeners instance.
 * Subclasses change their contents first, then call fireAdded, fireReplaced or fireRemoved so
 * registered listeners hear of the change.
 */
package com.meldavex.rx.bind.model.map;

/**
 * A class to make some aspects of implementing ObservableMap a little easier.
 */
public abstract class AbstractObservableMap<KeyType, ValueType> implements ObservableMap<KeyType, ValueType> {

  public boolean isEmpty() {
    return size() == 0;
  }

  /**
   * Both lookups go through the subclass's views, so their cost and equality rules are those of
   * keySet and values.
   */
  public boolean containsKey(Object key) {
    return keySet().contains(key);
  }

  public boolean containsValue(Object value) {
    return values().contains(value);
  }

  final public void addMapListener(MapListener<KeyType, ? super ValueType> listener) {
    listeners.addMapListener(listener);
  }

  final public void removeMapListener(MapListener<KeyType, ? super ValueType> listener) {
    listeners.removeMapListener(listener);
  }

  /**
   * Each map creates its own MapListeners, so listeners added to one map never hear another map's
   * events.
   */
  private MapListeners<KeyType, ValueType> listeners = new MapListeners<KeyType, ValueType>();

  protected void fireAdded(KeyType key, ValueType value) {
    listeners.fireAdded(key, value);
  }

  /**
   * The old value comes before the new one here, while MapListener.replaced takes the new value
   * first; MapListeners swaps them when it notifies.
   */
  protected void fireReplaced(KeyType key, ValueType oldValue, ValueType newValue) {
    listeners.fireReplaced(key, oldValue, newValue);
  }

  protected void fireRemoved(KeyType key, ValueType value) {
    listeners.fireRemoved(key, value);
  }
}
