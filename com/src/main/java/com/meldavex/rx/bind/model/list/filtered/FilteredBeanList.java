/*
 * Builds filtered views of observable bean lists: each overload wraps a fixed filter in an
 * immutable value, or a list held in a value in an indirect list, and all end in one factory that
 * constructs the view and replays every existing element into it.
 */
package com.meldavex.rx.bind.model.list.filtered;

import com.meldavex.rx.bind.model.BeanFilter;
import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.presentation.value.ImmutableValue;
import com.meldavex.rx.bind.presentation.value.Value;

public final class FilteredBeanList<Type extends ObservableBean> extends AbstractFilteredBeanList<Type> {
  public static <Type extends ObservableBean> FilteredBeanList<Type> create(ObservableList<Type> list, BeanFilter<Type> filter)
  {
    return create(list, ImmutableValue.create(filter));
  }

  public static <Type extends ObservableBean, ListType extends ObservableList<Type>> FilteredBeanList<Type>
  create(Value<ListType> list, BeanFilter<Type> filter)
  {
    return create(IndirectObservableList.create(list), ImmutableValue.create(filter));
  }

  public static <Type extends ObservableBean> FilteredBeanList<Type> create(ObservableList<Type> list, Value<BeanFilter<Type>> filter)
  {
    FilteredBeanList<Type> filteredList = new FilteredBeanList<>(list, filter);
    // Elements are replayed in ascending index order, so each accepted one lands after those
    // before it; an empty list leaves the view empty.
    for (int i = 0; i < list.size(); i++) {
      filteredList.elementAdded(i, list.get(i));
    }

    return filteredList;
  }

  /**
   * Kept private so that every instance comes from a factory and starts populated.
   */
  private FilteredBeanList(ObservableList<Type> list, Value<BeanFilter<Type>> filter)
  {
    super(list, filter);
  }
}
