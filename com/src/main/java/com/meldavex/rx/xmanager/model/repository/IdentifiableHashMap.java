/*
 * Hash map keyed by UUID that lets callers listen to changes for one value class or for one key,
 * in addition to the listeners of its base map. Each fire method notifies the base listeners
 * first. It then notifies the listener set registered for the value's class and for each of its
 * superclasses, and finally the set registered for the key. Listener sets are created on first
 * registration and dropped once empty.
 */
package com.meldavex.rx.xmanager.model.repository;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.map.MapListener;
import com.meldavex.rx.bind.model.map.MapListeners;
import com.meldavex.rx.bind.model.map.MutableHashMap;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IdentifiableHashMap<ValueType> extends MutableHashMap<UUID, ValueType> implements MutableIdentifiableMap<ValueType> {
  
  /**
   * Listener sets keyed by the exact registered class; subclasses are matched while firing, by
   * walking up from the value's class.
   */
  @OmitFromEqualsAndHashCode
  private final Map<Class, MapListeners<UUID, ValueType>> typeListeners = new HashMap<Class, MapListeners<UUID, ValueType>>();
  
  @OmitFromEqualsAndHashCode
  private final Map<UUID, MapListeners<UUID, ValueType>> idListeners = new HashMap<UUID, MapListeners<UUID, ValueType>>();
  
  /**
   * A class registration also covers its subclasses, because firing walks the getSuperclass chain;
   * implemented interfaces are not part of that walk.
   */
  public void addMapListener(Class<? extends ValueType> type, MapListener<UUID, ? super ValueType> listener) {
    getMapListeners(type, true).addMapListener(listener);
  }
  
  public void removeMapListener(Class<? extends ValueType> type, MapListener<UUID, ? super ValueType> listener) {
    MapListeners<UUID, ValueType> listeners = getMapListeners(type, false);
    if (listeners != null) {
      listeners.removeMapListener(listener);
      // Drops the empty set so the table holds only classes that still have listeners.
      if (listeners.isEmpty()) {
        typeListeners.remove(type);
      }
    }
  }
  
  public void addMapListener(UUID id, MapListener<UUID, ? super ValueType> listener) {
    getMapListeners(id, true).addMapListener(listener);
  }
  
  public void removeMapListener(UUID id, MapListener<UUID, ? super ValueType> listener) {
    MapListeners<UUID, ValueType> listeners = getMapListeners(id, false);
    if (listeners != null) {
      listeners.removeMapListener(listener);
      if (listeners.isEmpty()) {
        idListeners.remove(id);
      }
    }
  }
  
  protected void fireAdded(UUID key, ValueType value) {
    super.fireAdded(key, value);
    
    // Example: a value of class C that extends B notifies the listeners for C, then for B, then
    // for each further superclass up to Object.
    for (Class type = value.getClass(); type != null; type = type.getSuperclass()) {
      MapListeners<UUID, ValueType> listeners = getMapListeners(type, false);
      if (listeners != null) {
        listeners.fireAdded(key, value);
      }
    }
    
    MapListeners<UUID, ValueType> listeners = getMapListeners(key, false);
    if (listeners != null) {
      listeners.fireAdded(key, value);
    }
  }
  
  protected void fireReplaced(UUID key, ValueType oldValue, ValueType newValue) {
    // With equal classes, every matching listener gets a replace event. With different classes,
    // the change is sent as removal of the old value and then addition of the new one, so type
    // listeners hear about the class each value belongs to. Base listeners then also see a remove
    // plus an add instead of a replace.
    if (AbstractBean.equals(oldValue.getClass(), newValue.getClass())) {
      super.fireReplaced(key, oldValue, newValue);
      
      for (Class type = oldValue.getClass(); type != null; type = type.getSuperclass()) {
        MapListeners<UUID, ValueType> listeners = getMapListeners(type, false);
        if (listeners != null) {
          listeners.fireReplaced(key, oldValue, newValue);
        }
      }
  
      MapListeners<UUID, ValueType> listeners = getMapListeners(key, false);
      if (listeners != null) {
        listeners.fireReplaced(key, oldValue, newValue);
      }
    } else {
      fireRemoved(key, oldValue);
      fireAdded(key, newValue);
    }
  }
  
  protected void fireRemoved(UUID key, ValueType value) {
    super.fireRemoved(key, value);
    
    for (Class type = value.getClass(); type != null; type = type.getSuperclass()) {
      MapListeners<UUID, ValueType> listeners = getMapListeners(type, false);
      if (listeners != null) {
        listeners.fireRemoved(key, value);
      }
    }
    
    MapListeners<UUID, ValueType> listeners = getMapListeners(key, false);
    if (listeners != null) {
      listeners.fireRemoved(key, value);
    }
  }
  
  /**
   * Returns the set for the class, creating and storing an empty set only when create is true;
   * otherwise an unknown class yields null.
   */
  private MapListeners<UUID, ValueType> getMapListeners(Class type, boolean create) {
    MapListeners<UUID, ValueType> listeners = typeListeners.get(type);
    if (listeners == null && create) {
      listeners = new MapListeners<UUID, ValueType>();
      typeListeners.put(type, listeners);
    }
    
    return listeners;
  }
  
  /**
   * Same lookup keyed by entry id instead of by class.
   */
  private MapListeners<UUID, ValueType> getMapListeners(UUID id, boolean create) {
    MapListeners<UUID, ValueType> listeners = idListeners.get(id);
    if (listeners == null && create) {
      listeners = new MapListeners<UUID, ValueType>();
      idListeners.put(id, listeners);
    }
    
    return listeners;
  }
  
  @Override
  public IdentifiableHashMap clone() {
    return (IdentifiableHashMap)super.clone();
  }
  
  @Override
  public boolean equals(Object o) {
    // Requires the same runtime class plus equality of the base map; the listener tables are
    // omitted.
    return this == o || o != null && getClass() == o.getClass() && super.equals(o);
  }
  
  @Override
  public int hashCode() {
    return super.hashCode();
  }
}
