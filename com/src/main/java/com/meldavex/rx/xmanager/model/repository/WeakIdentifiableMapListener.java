/*
 * Forwards map events for values of one class to a listener that is held weakly. The constructor
 * registers the wrapper on the map for that class. Each of added, replaced and removed casts the
 * values to the class and passes them on, or, when the listener is gone, unregisters the wrapper
 * instead. The wrapper keeps its map and class so that registerImpl and unregisterImpl can add and
 * remove it.
 */
package com.meldavex.rx.xmanager.model.repository;

import com.meldavex.rx.bind.model.WeakListener;
import com.meldavex.rx.bind.model.map.MapListener;

import java.util.UUID;

/**
 * A {@link MapListener} registered on an {@link IdentifiableMap} for the values of one type, which holds the actual
 * listener only through a {@link java.lang.ref.WeakReference}. Once the listener has been collected, the first event
 * that arrives unregisters this wrapper from the map.
 *
 * @param <ValueType> the type of the values listened to
 */
public class WeakIdentifiableMapListener<ValueType> extends WeakListener<MapListener<UUID, ? super ValueType>> implements MapListener<UUID, Object> {

  /**
   * The returned wrapper is already registered. The caller must keep its own strong reference to
   * listener; otherwise it may be collected and then silently dropped.
   */
  public static <ValueType> WeakIdentifiableMapListener<ValueType> add(IdentifiableMap<? super ValueType> map, Class<ValueType> type,
                                                                     MapListener<UUID, ? super ValueType> listener) {
    return new WeakIdentifiableMapListener<ValueType>(map, type, listener);
  }

  private final IdentifiableMap<? super ValueType> map;
  private final Class<ValueType> type;

  private WeakIdentifiableMapListener(IdentifiableMap<? super ValueType> map, Class<ValueType> type, MapListener<UUID, ? super ValueType> listener) {
    super(listener);
    this.map = map;
    this.type = type;
    // Registration happens in the constructor, so add never hands out an unregistered wrapper.
    register();
  }

  public void added(UUID key, Object value) {
    MapListener<UUID, ? super ValueType> listener = get();
    if (listener != null) {
      // type.cast throws ClassCastException for a value of another class; a null value passes
      // through.
      listener.added(key, type.cast(value));
    }
    else {
      // Once get() returns null, the event is dropped rather than forwarded.
      unregister();
    }
  }

  public void replaced(UUID key, Object newValue, Object oldValue) {
    MapListener<UUID, ? super ValueType> listener = get();
    if (listener != null) {
      listener.replaced(key, type.cast(newValue), type.cast(oldValue));
    }
    else {
      unregister();
    }
  }

  public void removed(UUID key, Object value) {
    MapListener<UUID, ? super ValueType> listener = get();
    if (listener != null) {
      listener.removed(key, type.cast(value));
    }
    else {
      unregister();
    }
  }

  protected void registerImpl() {
    addTo(map, type, this);
  }

  protected void unregisterImpl() {
    removeFrom(map, type, this);
  }

  /**
   * The type parameter V captures the map's wildcard. This lets type and this wrapper, a
   * MapListener of Object values, be passed to addMapListener and removeMapListener.
   */
  private static <V> void addTo(IdentifiableMap<V> map, Class<? extends V> type, MapListener<UUID, ? super V> listener) {
    map.addMapListener(type, listener);
  }

  private static <V> void removeFrom(IdentifiableMap<V> map, Class<? extends V> type, MapListener<UUID, ? super V> listener) {
    map.removeMapListener(type, listener);
  }

  @Override
  public String toString() {
    return "MapListener for " + type.getSimpleName() + " on " + map;
  }
}
