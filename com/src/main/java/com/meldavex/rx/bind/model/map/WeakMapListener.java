package com.meldavex.rx.bind.model.map;

import com.meldavex.rx.bind.model.WeakListener;

/**
 * A useful implementation of {@link MapListener} that will maintain a {@link java.lang.ref.WeakReference} to an actual
 * {@link MapListener}, ensuring that if the listener goes out of scope, it will then be automatically unregistered
 * from the {@link ObservableMap} this listener is monitoring.
 *
 */
public class WeakMapListener<KeyType, ValueType> extends WeakListener<MapListener<KeyType, ValueType>> implements MapListener<KeyType, ValueType> {

  /**
   * The returned wrapper is already registered. The caller must keep its own strong reference to
   * listener; otherwise it may be collected and then silently dropped.
   */
  public static <KeyType, ValueType> WeakMapListener<KeyType, ValueType> add(ObservableMap<KeyType, ValueType> map, MapListener<KeyType, ValueType> listener) {
    return new WeakMapListener<KeyType, ValueType>(map, listener);
  }

  /**
   * A strong reference to the map, so the wrapper can remove itself once its referent is gone.
   */
  private final ObservableMap<KeyType, ValueType> map;


  private WeakMapListener(ObservableMap<KeyType, ValueType> map, MapListener<KeyType, ValueType> listener) {
    super(listener);
    this.map = map;
    register();
  }

  public void added(KeyType key, ValueType value) {
    // After the referent is collected, the first event that arrives unregisters this wrapper.
    // Until then the wrapper stays on the map.
    MapListener<KeyType, ValueType> listener = get();
    if (listener != null) {
      listener.added(key, value);
    }
    else {
      unregister();
    }
  }

  public void replaced(KeyType key, ValueType newValue, ValueType oldValue) {
    MapListener<KeyType, ValueType> listener = get();
    if (listener != null) {
      listener.replaced(key, newValue, oldValue);
    }
    else {
      unregister();
    }
  }

  public void removed(KeyType key, ValueType value) {
    MapListener<KeyType, ValueType> listener = get();
    if (listener != null) {
      listener.removed(key, value);
    }
    else {
      unregister();
    }
  }

  protected void registerImpl() {
    map.addMapListener(this);
  }

  protected void unregisterImpl() {
    map.removeMapListener(this);
  }

  @Override
  public String toString() {
    return "MapListener on " + map;
  }
}
