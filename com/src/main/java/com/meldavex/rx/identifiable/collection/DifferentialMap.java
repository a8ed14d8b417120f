package com.meldavex.rx.identifiable.collection;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A map that records changes on top of an underlying map without modifying it.
 *
 * @param <Value> The value type
 * @param <Key> The key type
 */
public class DifferentialMap<Key, Value> implements Map<Key, Value> {
  private final Map<Key, Value> map;
  /**
   * Overrides on top of map, where a null value marks a removed key. The underlying map is never
   * written.
   */
  @NotNull private final Map<Key, Value> changes;
  private int size;

  @SuppressWarnings({"unchecked"})
  public DifferentialMap(Map<Key, Value> map) {
    this.changes = new HashMap();
    size = 0;
    this.map = map;
    // Size is taken once here. Later changes made directly to the underlying map are not reflected
    // in it.
    size = map.size();
  }

  @Override
  public int size() {
    return size;
  }

  @Override
  public boolean isEmpty() {
    return size() == 0;
  }

  @Override
  public boolean containsKey(Object key) {
    if (changes.containsKey(key)) {
      // A key changed to a null value counts as removed.
      return changes.get(key) == null ? false : true;
    }
    
    return map.containsKey(key);
  }

  /**
   * Only lookup, put and remove are supported; bulk and view operations throw.
   */
  @Override
  public boolean containsValue(Object value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Value get(Object key) {
    // A removed key yields null here, the same as an absent key.
    if (changes.containsKey(key)) {
      return changes.get(key);
    }
    
    return map.get(key);
  }

  @Override
  @Nullable
  public Value put(Key key, @Nullable Value value) {
    // The old value comes from changes if the key is already overridden, otherwise from the
    // underlying map. Putting null acts like remove. For example, with underlying size 3, putting
    // a new key gives 4.
    Value oldValue;

    if (changes.containsKey(key)) {
      oldValue = changes.put(key, value);
    }
    else {
      changes.put(key, value);
      oldValue = map.get(key);
    }

    // Increment size if we're going from a null value to a non null value
    // or decrement if we're going from a non null value to a null value
    if (oldValue != null && value == null) {
      size--;
    }
    else if (oldValue == null && value != null) {
      size++;
    }

    return oldValue;
  }

  @Override
  @Nullable
  public Value remove(Object key) {
    Value oldValue;

    if (changes.containsKey(key)) {
      // Recording null hides the key even though the underlying map still holds it.
      oldValue = changes.put((Key)key, null);
    }
    else {
      changes.put((Key)key, null);
      oldValue = map.get(key);
    }

    // Removing an absent or already removed key leaves size unchanged.
    if (oldValue != null) {
      size--;
    }

    return oldValue;
  }

  @Override
  public void putAll(Map<? extends Key, ? extends Value> aMap) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void clear() {
    throw new UnsupportedOperationException();
  }

  @Override
  public Set<Key> keySet() {
    throw new UnsupportedOperationException();
  }

  @Override
  public Collection<Value> values() {
    throw new UnsupportedOperationException();
  }

  @Override
  public Set<Entry<Key, Value>> entrySet() {
    throw new UnsupportedOperationException();
  }
}
