/*
 * Backs an observable map with a private HashMap. Reads delegate to it, every view is wrapped
 * read-only, and the protected put and remove change the map first and then fire exactly one event
 * each.
 */
package com.meldavex.rx.bind.model.map;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * An {@link ObservableMap} kept in a {@link HashMap}. Only the subclass changes it, through put and remove, which
 * fire the map events; the views it hands out are read-only.
 */
public abstract class AbstractObservableHashMap<KeyType, ValueType> extends AbstractObservableMap<KeyType, ValueType> {

  private final Map<KeyType, ValueType> map = new HashMap<KeyType, ValueType>();

  public int size() {
    return map.size();
  }

  @Override
  public boolean containsKey(Object key) {
    return map.containsKey(key);
  }

  public ValueType get(Object key) {
    return map.get(key);
  }

  public Set<KeyType> keySet() {
    return Collections.unmodifiableSet(map.keySet());
  }

  public Collection<ValueType> values() {
    return Collections.unmodifiableCollection(map.values());
  }

  public Set<Map.Entry<KeyType, ValueType>> entrySet() {
    // Wrapping the whole map also makes Entry.setValue throw.
    return Collections.unmodifiableMap(map).entrySet();
  }

  /**
   * Fires replaced when the key had a value, else added.
   */
  protected ValueType put(KeyType key, ValueType value) {
    // Checked first because put returns null both for a new key and for a key mapped to null; e.g.
    // replacing null with 5 still fires replaced(key, null, 5).
    boolean replacing = map.containsKey(key);
    ValueType oldValue = map.put(key, value);
    if (replacing) {
      fireReplaced(key, oldValue, value);
    }
    else {
      fireAdded(key, value);
    }
    return oldValue;
  }

  /**
   * Fires removed only when the key was there.
   */
  @SuppressWarnings("unchecked")
  protected ValueType remove(Object key) {
    // An absent key returns null with no event. The map is changed before fireRemoved, so
    // listeners already see it without the key.
    if (!map.containsKey(key)) {
      return null;
    }
    ValueType oldValue = map.remove(key);
    fireRemoved((KeyType) key, oldValue);
    return oldValue;
  }
}
