/*
 * Presents the keys of an ObservableMap as an observable set. Size, membership and iteration are
 * read from the map on each call, so nothing is copied. A listener registered through
 * WeakMapListener turns key additions and removals in the map into set events.
 */
package com.meldavex.rx.bind.model.map;

import com.meldavex.rx.bind.model.set.AbstractObservableSet;

import java.util.Iterator;

/**
 * An observable set on the keys of an {@link ObservableMap}.
 */
public class ObservableKeySet<Type> extends AbstractObservableSet<Type> {

  public static <Type> ObservableKeySet<Type> create(ObservableMap<Type, ?> map, String debugName) {
    return new ObservableKeySet<Type>(map, debugName);
  }

  private final ObservableMap<Type, Object> map;
  /**
   * This field holds the only strong reference to the listener, which keeps it alive as long as
   * this set, because WeakMapListener reaches it through get().
   */
  private final  MyMapListener mapListener = new MyMapListener();


  private ObservableKeySet(ObservableMap<Type, ?> map, String debugName) {
    super(debugName);
    // The cast lets MyMapListener accept values of any type, since it uses only the keys.
    this.map = (ObservableMap<Type, Object>)map;
    WeakMapListener.add(this.map, mapListener);
  }

  public int size() {
    return map.size();
  }

  @Override
  public boolean contains(Object key) {
    return map.containsKey(key);
  }

  public Iterator<Type> iterator() {
    return map.keySet().iterator();
  }

  private class MyMapListener implements MapListener<Type, Object> {

    public void added(Type key, Object value) {
      fireAdded(key);
    }

    public void replaced(Type key, Object newValue, Object oldValue) {
      // nothing -- keys don't change here
    }

    public void removed(Type key, Object value) {
      fireRemoved(key);
    }
  }
}
