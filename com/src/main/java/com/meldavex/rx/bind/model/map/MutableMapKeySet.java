package com.meldavex.rx.bind.model.map;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The key set that {@link MutableHashMap} and {@link MutableIdentityHashMap} hand out. Removing
 * through it, or through its iterator, goes through the map's remove, so listeners hear of it. The
 * iterator walks a copy of the keys.
 */
final class MutableMapKeySet<KeyType> extends AbstractSet<KeyType> {
  private final Map<KeyType, ?> map;
  /**
   * The map's own key set, which removes without going through the map's remove.
   */
  private final Set<KeyType> keys;

  MutableMapKeySet(Map<KeyType, ?> map, Set<KeyType> keys) {
    this.map = map;
    this.keys = keys;
  }

  @Override
  public Iterator<KeyType> iterator() {
    final Iterator<KeyType> copy = new ArrayList<KeyType>(keys).iterator();
    return new Iterator<KeyType>() {
      private KeyType key;

      public boolean hasNext() {
        return copy.hasNext();
      }

      public KeyType next() {
        return key = copy.next();
      }

      public void remove() {
        map.remove(key);
      }
    };
  }

  @Override
  public int size() {
    return map.size();
  }

  @Override
  public boolean contains(Object key) {
    return map.containsKey(key);
  }
}
