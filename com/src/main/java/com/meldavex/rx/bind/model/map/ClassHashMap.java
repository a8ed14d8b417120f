/*
 * Walks from the given class up its superclass chain and returns the first entry found, e.g. an
 * entry for Number answers get(Integer.class). Interfaces are not searched, a null key gives null,
 * and a key that is not a Class throws ClassCastException.
 */
package com.meldavex.rx.bind.model.map;

import java.util.HashMap;

/**
 * A {@link HashMap} keyed by classes, whose get falls back to the nearest superclass that has an entry: a value
 * put for a class also serves its subclasses.
 */
public class ClassHashMap<KeyType extends Class<?>, ValueType> extends HashMap<KeyType, ValueType> {

  @Override
  public ValueType get(Object key) {
    for (Class<?> type = (Class<?>) key; type != null; type = type.getSuperclass()) {
      if (containsKey(type)) {
        return super.get(type);
      }
    }
    return null;
  }
}
