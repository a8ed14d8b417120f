/*
 * Offers a static factory for a filtered view of an ObservableMap, with all filtering inherited
 * from AbstractFilteredMap.
 */
package com.meldavex.rx.bind.model.map.filtered;

import com.meldavex.rx.bind.model.Filter;
import com.meldavex.rx.bind.model.map.ObservableMap;
import com.meldavex.rx.bind.presentation.value.Value;

import org.jetbrains.annotations.NotNull;

/**
 * @see AbstractFilteredMap
 */
public class BasicFilteredMap<KeyType, ValueType> extends AbstractFilteredMap<KeyType, ValueType> {

  /**
   * The constructor is private, so this method is the only way to build an instance; the filter is
   * read from the Value at construction and again whenever it changes.
   */
  public static <KeyType, ValueType> BasicFilteredMap<KeyType, ValueType> create(@NotNull ObservableMap<KeyType, ValueType> map, @NotNull Value<? extends Filter<ValueType>> filter) {
    return new BasicFilteredMap<KeyType, ValueType>(map, filter);
  }

  private BasicFilteredMap(@NotNull ObservableMap<KeyType, ValueType> map, @NotNull Value<? extends Filter<ValueType>> filter) {
    super(map, filter);
  }
}
