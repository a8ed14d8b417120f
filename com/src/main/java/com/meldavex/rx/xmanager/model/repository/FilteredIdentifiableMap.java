/*
 * Keeps a live subset of a source identifiable map, holding only the entries that an
 * ObservableBeanFilter accepts, stored under the same UUID keys. A listener on the source map
 * mirrors its additions, replacements and removals here. A per-entry property listener re-runs the
 * filter when one of the filter's dependency properties changes, and calls changed to insert or
 * drop that key. Writes made through this map go to the source first with source events muted, and
 * are then applied to the local copy.
 */
package com.meldavex.rx.xmanager.model.repository;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.map.MapListener;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.PropertyPath;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class FilteredIdentifiableMap<ObservableType extends ObservableBean> extends IdentifiableHashMap<ObservableType> {

  /**
   * Source map; puts and removes made on this view are forwarded to it.
   */
  @NotNull
  private final MutableIdentifiableMap<? super ObservableType> map;
  
  @OmitFromEqualsAndHashCode
  @NotNull
  private final MyMapListener mapListener = new MyMapListener();
  
  @NotNull
  private final ObservableBeanFilter<ObservableType> filter;
  
  /**
   * Property listeners keyed by entry UUID. One is kept for every source value whose class fits
   * the filter's type, whether accepted or not, so a later property change can bring a rejected
   * entry in.
   */
  @OmitFromEqualsAndHashCode
  private final Map<UUID, IdentifiableListener> listeners = new HashMap<UUID, IdentifiableListener>();
  
  public static <IdentifiableType extends ObservableBean> FilteredIdentifiableMap<IdentifiableType> create(
    MutableIdentifiableMap<? super IdentifiableType> map, Class<IdentifiableType> type
  ) {
    // Convenience factory whose filter decides by the value's type alone.
    return create(map, new TypeFilter<IdentifiableType>(type));
  }
  
  public static <IdentifiableType extends ObservableBean> FilteredIdentifiableMap<IdentifiableType> create(
    MutableIdentifiableMap<? super IdentifiableType> map, ObservableBeanFilter<IdentifiableType> filter
  ) {
    FilteredIdentifiableMap<IdentifiableType> filteredMap = new FilteredIdentifiableMap<IdentifiableType>(map, filter);
    
    // Seeds the view by replaying each existing source entry through the listener's added handler.
    // That handler attaches a property listener and inserts the value when the filter accepts it;
    // later source entries arrive through the registered listener instead.
    for (Entry<UUID, ? super IdentifiableType> entry : map.entrySet()) {
      ObservableBean value = (ObservableBean) entry.getValue();
      filteredMap.mapListener.added(entry.getKey(), value);
    }
    
	return filteredMap;
  }
  
  private FilteredIdentifiableMap(
    @NotNull MutableIdentifiableMap<? super ObservableType> map,
    @NotNull ObservableBeanFilter<ObservableType> filter
  ) {
    this.map = map;
    this.filter = filter;
	
	// Subscribes mapListener through WeakIdentifiableMapListener to source events for values of
	// the filter's type.
	WeakIdentifiableMapListener.add(map, filter.getType(), mapListener);
  }
  
  @Override
  public ObservableType put(UUID key, ObservableType value) {
    // Rejects values the filter would not keep, so every entry here passes the filter.
    if (filter.accept(value) == null) {
      throw new IllegalArgumentException();
    }
    
    // Muting source events stops the listener from inserting the value again while the source put
    // fires. The finally block unmutes even if the source put throws.
    mapListener.setIgnoreEvents(true);
    try {
      map.put(key, value);
    } finally {
      mapListener.setIgnoreEvents(false);
    }
    
    return putImpl(key, value);
  }
  
  /**
   * Writes to the local copy only, bypassing the forwarding done by put; the listeners use it.
   */
  private ObservableType putImpl(UUID key, ObservableType value) {
    return super.put(key, value);
  }
  
  @Override
  @SuppressWarnings("unchecked")
  public ObservableType remove(Object key) {
    // Removes locally first and forwards to the source only when this view held the key, so
    // removing a key the filter rejected leaves the source untouched.
    ObservableType value = removeImpl(key);
    if (value != null) {
      mapListener.setIgnoreEvents(true);
      try {
        map.remove(key);
      } finally {
        mapListener.setIgnoreEvents(false);
      }
    }
    
    return value;
  }
  
  private ObservableType removeImpl(Object key) {
    return super.remove(key);
  }
  
  @Override
  public FilteredIdentifiableMap clone() {
    return (FilteredIdentifiableMap)super.clone();
  }
  
  /**
   * Re-checks one key against its current source value. Example: with a filter that rejects
   * deleted models, a held model whose deleted flag turns on gives wasAccepted true and a null
   * result, so the key is dropped. A rejected model whose flag clears is inserted; other cases
   * change nothing.
   */
  protected void changed(UUID key) {
    boolean wasAccepted = containsKey(key);
    ObservableBean observable = (ObservableBean) map.get(key);
    ObservableType value = filter.accept(observable);
    
    if (!wasAccepted && value != null) {
      putImpl(key, value);
    } else if (wasAccepted && value == null) {
      removeImpl(key);
    }
  }
  
  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    if (!super.equals(o))
      return false;
    
    FilteredIdentifiableMap that = (FilteredIdentifiableMap)o;
    
    // Views are equal only with equal entries, an equal filter and an equal source map; the
    // listener fields are excluded by annotation.
    if (!filter.equals(that.filter))
      return false;
    if (!map.equals(that.map))
      return false;
    
    return true;
  }
  
  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (map.hashCode());
    result = 31 * result + (filter.hashCode());
    return result;
  }
  
  private class MyMapListener implements MapListener<UUID, ObservableBean> {
    /**
     * Set while this view forwards its own writes, so the echoed source events update property
     * listeners but leave the local entries alone.
     */
    private boolean ignoreEvents;
    
    public void setIgnoreEvents(boolean ignoreEvents) {
      this.ignoreEvents = ignoreEvents;
    }
    
    @SuppressWarnings("unchecked")
    public void added(UUID key, ObservableBean value) {
      if (filter.getType().isAssignableFrom(value.getClass())) {
        IdentifiableListener listener = new IdentifiableListener(key, filter.getType().cast(value));
        listeners.put(key, listener);
      }
      
      if (!ignoreEvents) {
        ObservableType acceptedValue = filter.accept(value);
		if (acceptedValue != null) {
          putImpl(key, acceptedValue);
		}
      }
    }
    
    @SuppressWarnings("unchecked")
    public void replaced(UUID key, ObservableBean newValue, ObservableBean oldValue) {
      if (filter.getType().isAssignableFrom(newValue.getClass())) {
        IdentifiableListener newListener = new IdentifiableListener(key, filter.getType().cast(newValue));
        // Swaps in a listener for the new value and releases the old one, so its later property
        // events are ignored.
        IdentifiableListener oldListener = listeners.put(key, newListener);
        if (oldListener != null) {
          oldListener.release();
        }
      } else if (filter.getType().isAssignableFrom(oldValue.getClass())) {
        IdentifiableListener oldListener = listeners.remove(key);
        oldListener.release();
      }
      
      if (!ignoreEvents) {
        // Re-filters the new value: an accepted one overwrites the entry and a rejected one
        // removes it.
        ObservableType acceptedValue = filter.accept(newValue);
		if (acceptedValue != null) {
          putImpl(key, acceptedValue);
		} else {
          removeImpl(key);
		}
      }
    }
    
    @SuppressWarnings("unchecked")
    public void removed(UUID key, ObservableBean value) {
      if (filter.getType().isAssignableFrom(value.getClass())) {
        IdentifiableListener listener = listeners.remove(key);
        listener.release();
      }
      
      if (!ignoreEvents) {
        removeImpl(key);
      }
    }
    
  }
  
  /**
   * Watches one value's filter dependency properties and calls changed for its key.
   */
  private class IdentifiableListener implements PropertyChangeListener {
    private final UUID key;
    private ObservableType element;
    private final List<WeakPropertyChangeListener> weakListeners;
	
    private IdentifiableListener(UUID key, ObservableType element) {
      this.key = key;
      this.element = element;
	  
      List<PropertyPath> propertyPaths = filter.getDependencies();
      weakListeners = new ArrayList<WeakPropertyChangeListener>(propertyPaths.size());
      // Each dependency path is resolved to a property on a bean holder that wraps the element.
      // This listener is attached to each property through WeakPropertyChangeListener, and the
      // returned handles are kept in weakListeners.
      Bean<ObservableType> bean = BeanHolder.create(element);
      for (PropertyPath path : filter.getDependencies()) {
        WeakPropertyChangeListener listener = WeakPropertyChangeListener.add(
		  bean.getProperty(path.getPropertyType(), path.getProperties()), this);
        weakListeners.add(listener);
	  }
	}
    
    public ObservableType getElement() {
      return element;
    }
    
    /**
     * Clearing the element turns propertyChange into a no-op, so a replaced or removed entry is
     * not re-filtered.
     */
    public void release() {
      element = null;
    }
    
    public void propertyChange(PropertyChangeEvent evt) {
      if (element != null) {
        changed(key);
      }
    }
  }
  
}
