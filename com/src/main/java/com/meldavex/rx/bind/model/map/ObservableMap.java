package com.meldavex.rx.bind.model.map;

import com.meldavex.rx.bind.model.bean.Observable;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * An {@link Observable} version of {@link Map}.
 *
 * @see com.meldavex.rx.bind.model.map.AbstractObservableMap
 */
public interface ObservableMap<KeyType, ValueType> extends Observable {

  /** @see java.util.Map#size() */
  int size();

  /** @see java.util.Map#isEmpty() */
  boolean isEmpty();

  /** @see java.util.Map#containsKey(Object) */
  boolean containsKey(Object key);

  /** @see java.util.Map#containsValue(Object) */
  boolean containsValue(Object value);

  /** @see java.util.Map#get(Object) */
  ValueType get(Object key);

  /** @see java.util.Map#keySet() */
  Set<KeyType> keySet();

  /** @see java.util.Map#values() */
  Collection<ValueType> values();

  /** @see java.util.Map#entrySet() */
  Set<Map.Entry<KeyType, ValueType>> entrySet();


  //
  // Additional map listener support, required since the Map interface does not afford this.
  //

  /**
   * Adds a listener to monitor when entries are added and removed from the Map.
   */
  void addMapListener(MapListener<KeyType, ? super ValueType> listener);

  /**
   * Removes the listener to monitor when entries are added and removed from the Map.
   */
  void removeMapListener(MapListener<KeyType, ? super ValueType> listener);
}
