package com.meldavex.rx.bind.model.map.filtered;

import com.meldavex.rx.bind.model.Filter;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.map.AbstractObservableMap;
import com.meldavex.rx.bind.model.map.MapListener;
import com.meldavex.rx.bind.model.map.MutableHashMap;
import com.meldavex.rx.bind.model.map.ObservableMap;
import com.meldavex.rx.bind.model.map.WeakMapListener;
import com.meldavex.rx.bind.presentation.value.Value;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A map that wraps a delegate map and provides the ability to add a {@link com.meldavex.rx.bind.model.Filter} based on the values in the map.  In
 * particular, filtering uses the {@link com.meldavex.rx.bind.model.Filter#accept(Object)} method.  When the filter
 * value changes, the {@link AbstractFilteredMap} reevaluates the filter against the delegate map.
 */
public class AbstractFilteredMap<KeyType, ValueType> extends AbstractObservableMap<KeyType, ValueType> {

  @NotNull
  private final ObservableMap<KeyType, ValueType> map;
  /**
   * Kept in fields so both listeners live as long as this map, since the weak registrations hold
   * them only weakly.
   */
  private final MapListener<KeyType, ValueType> mapListener = new MyMapListener();

  @NotNull
  private final Value<? extends Filter<ValueType>> filter;
  private final PropertyChangeListener filterListener = new FilterListener();

  /**
   * Holds only the entries whose values the current filter accepts; every read is served from it.
   */
  @NotNull
  private final MutableHashMap<KeyType, ValueType> filteredMap = new MutableHashMap<KeyType, ValueType>() {
    @Override
    public MutableHashMap clone() {
      return super.clone();
    }
  };

  public AbstractFilteredMap(@NotNull ObservableMap<KeyType, ValueType> map, @NotNull Value<? extends Filter<ValueType>> filter) {
    this.map = map;
    this.filter = filter;
    // Filled before listening starts. The added events fired here reach no one, because no
    // listener can be registered yet.
    initializeFilteredMap();
    WeakMapListener.add(this.map, mapListener);
    WeakPropertyChangeListener.add(this.filter, filterListener);
  }

  public int size() {
    return filteredMap.size();
  }

  public ValueType get(Object key) {
    return filteredMap.get(key);
  }

  public Set<KeyType> keySet() {
    return filteredMap.keySet();
  }

  public Collection<ValueType> values() {
    return filteredMap.values();
  }

  public Set<Map.Entry<KeyType, ValueType>> entrySet() {
    return filteredMap.entrySet();
  }


  protected void entryAdded(KeyType key, ValueType value) {
    // filter.getValue() must return a non-null Filter whenever an entry arrives.
    if (filter.getValue().accept(value)) {
      filteredMap.put(key, value);
      fireAdded(key, value);
    }
  }

  protected void entryReplaced(KeyType key, ValueType newValue, ValueType oldValue) {
    // Listeners see a replacement as removed then added, never as replaced. For example, an
    // accepted old value with a rejected new one fires only removed.
    entryRemoved(key, oldValue);
    entryAdded(key, newValue);
  }

  protected void entryRemoved(KeyType key, ValueType value) {
    // entries rejected by the filter were never added, so nothing is reported for them
    if (filteredMap.containsKey(key)) {
      filteredMap.remove(key);
      fireRemoved(key, value);
    }
  }

  private void filterChanged() {
    initializeFilteredMap();
  }

  private class MyMapListener implements MapListener<KeyType, ValueType> {

    public void added(KeyType key, ValueType value) {
      entryAdded(key, value);
    }

    public void replaced(KeyType key, ValueType newValue, ValueType oldValue) {
      entryReplaced(key, newValue, oldValue);
    }

    public void removed(KeyType key, ValueType value) {
      entryRemoved(key, value);
    }
  }

  private class FilterListener implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent evt) {
      filterChanged();
    }
  }

  private void initializeFilteredMap() {
    // On a filter change, entries still accepted stay without events, dropped entries fire
    // removed and newly accepted entries fire added.
    for (Map.Entry<KeyType, ValueType> entry : map.entrySet()) {
      if (filter.getValue().accept(entry.getValue())) {
        if (!filteredMap.containsKey(entry.getKey())) {
          entryAdded(entry.getKey(), entry.getValue());
        }
      } else {
        entryRemoved(entry.getKey(), entry.getValue());
      }
    }
  }
}
