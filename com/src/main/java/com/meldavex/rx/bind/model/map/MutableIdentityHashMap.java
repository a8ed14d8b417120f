package com.meldavex.rx.bind.model.map;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A basic {@link java.util.IdentityHashMap IdentityHashMap} implementation but that also implements {@link MutableMap}.
 *
 * @see MutableHashMap
 */
@EqualsAndHashCodeDetectorPragma
public class MutableIdentityHashMap<KeyType, ValueType> extends IdentityHashMap<KeyType, ValueType> implements MutableMap<KeyType, ValueType> {

  final public void addMapListener(MapListener<KeyType, ? super ValueType> listener) {
    listeners.addMapListener(listener);
  }

  final public void removeMapListener(MapListener<KeyType, ? super ValueType> listener) {
    listeners.removeMapListener(listener);
  }


  /**
   * Left out of equality, so maps with identical entries compare equal regardless of their
   * listeners.
   */
  @OmitFromEqualsAndHashCode
  @NotNull
  private MapListeners<KeyType, ValueType> listeners = new MapListeners<KeyType, ValueType>();


  @Override
  public ValueType put(KeyType key, ValueType value) {
    // Keys match by ==, not equals. A null old value, from a new key or one mapped to null, fires
    // added rather than replaced.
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
    // Only the same key instance removes an entry. Absent keys and keys mapped to null fire
    // nothing.
    ValueType oldValue = super.remove(key);
    if (oldValue != null) {
      fireRemoved((KeyType)key, oldValue);
    }
    return oldValue;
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
  public MutableIdentityHashMap clone() {
    // This is a shallow copy of the entries; the clone gets its own, empty MapListeners.
    MutableIdentityHashMap result = (MutableIdentityHashMap)super.clone();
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
