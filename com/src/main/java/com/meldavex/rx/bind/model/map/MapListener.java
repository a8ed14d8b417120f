package com.meldavex.rx.bind.model.map;

import java.util.EventListener;

/**
 * Interface for listeners which are interested in monitoring what has been added, replaced or removed in an
 * {@link ObservableMap}.
 */
public interface MapListener<KeyType, ValueType> extends EventListener {

  /**
   * Called when a value has been added to the map.
   */
  void added(KeyType key, ValueType value);

  /**
   * Called when a value has been replaced in the map.
   */
  void replaced(KeyType key, ValueType newValue, ValueType oldValue);

  /**
   * Called when a value has been removed from the map.
   */
  void removed(KeyType key, ValueType value);
}
