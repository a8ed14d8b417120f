package com.meldavex.rx.bind.model.map;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A basic {@link java.util.HashMap HashMap} implementation but that also implements {@link MutableMap}.
 *
 * @see MutableIdentityHashMap
 * @see MutableMap
 */
public class MutableHashMap<KeyType, ValueType> extends HashMap<KeyType, ValueType> implements MutableMap<KeyType, ValueType> {

  final public void addMapListener(MapListener<KeyType, ? super ValueType> listener) {
    listeners.addMapListener(listener);
  }

  final public void removeMapListener(MapListener<KeyType, ? super ValueType> listener) {
    listeners.removeMapListener(listener);
  }


  /**
   * Left out of equality, so two maps with the same entries are equal whatever is observing them.
   */
  @OmitFromEqualsAndHashCode
  private MapListeners<KeyType, ValueType> listeners = new MapListeners<KeyType, ValueType>();


  @Override
  public ValueType put(KeyType key, ValueType value) {
    // A null old value also means the key was mapped to null. Putting such a key again, or
    // replacing a null value, fires added rather than replaced.
    ValueType oldValue = super.put(key, value);
    if (oldValue != null) {
      fireReplaced(key, oldValue, value);
    }
    else {
      fireAdded(key, value);
    }
    return oldValue;
  }

  @Override
  public ValueType remove(Object key) {
    // Absent keys and keys mapped to null fire nothing.
    ValueType oldValue = super.remove(key);
    if (oldValue != null) {
      fireRemoved((KeyType)key, oldValue);
    }
    return oldValue;
  }

  @Override
  public void putAll(Map<? extends KeyType, ? extends ValueType> map) {
    // Each entry goes through put, so listeners hear of it.
    for (Map.Entry<? extends KeyType, ? extends ValueType> entry : map.entrySet()) {
      put(entry.getKey(), entry.getValue());
    }
  }

  @Override
  public void clear() {
    // Each key goes through remove, so listeners hear of it.
    for (KeyType key : new ArrayList<KeyType>(super.keySet())) {
      remove(key);
    }
  }

  /**
   * Removing through this view, or through its iterator, goes through remove, so listeners hear of
   * it.
   */
  @Override
  public Set<KeyType> keySet() {
    return new MutableMapKeySet<KeyType>(this, super.keySet());
  }

  protected void fireAdded(KeyType key, ValueType value) {
    listeners.fireAdded(key, value);
  }

  protected void fireReplaced(KeyType key, ValueType oldValue, ValueType newValue) {
    listeners.fireReplaced(key, oldValue, newValue);
  }

  protected void fireRemoved(KeyType key, ValueType value) {
    listeners.fireRemoved(key, value);
  }


  @Override
  public MutableHashMap clone() {
    // This is a shallow copy of the entries; the clone gets its own, empty MapListeners.
    MutableHashMap result = (MutableHashMap)super.clone();
    result.listeners = new MapListeners<KeyType, ValueType>();
    return result;
  }

  @Override
  public boolean equals(Object o) {
    return super.equals(o);
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }
}
