package com.meldavex.rx.bind.model.list.filtered;

import com.meldavex.rx.bind.model.Filter;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.value.ImmutableValue;
import com.meldavex.rx.bind.presentation.value.Value;

import org.jetbrains.annotations.NotNull;

/**
 * A filtered list over an {@link ObservableList} that also gives access to the underlying list indexes
 * through {@link #getListIndexForNextFilteredIndex(int)}.
 */
public final class BasicFilteredList<Type> extends AbstractFilteredList<Type> {
  /**
   * Wraps a single fixed filter in an immutable value so every overload goes through the same
   * construction path.
   */
  public static <Type> BasicFilteredList<Type> create(@NotNull ObservableList<Type> list, Filter<Type> filter)
  {
    return create(list, ImmutableValue.create(filter));
  }

  public static <Type> BasicFilteredList<Type> create(@NotNull ObservableList<Type> list, @NotNull Value<Filter<Type>> filter)
  {
    BasicFilteredList<Type> filteredList = new BasicFilteredList<>(list, filter);
    return populateFilteredList(list, filteredList);
  }

  public static <Type> BasicFilteredList<Type> create(@NotNull ObservableList<Type> list,
                                                      @NotNull Value<Filter<Type>> filter, @NotNull IFilterMapping mapping,
                                                      int reportEachElementThreshold)
  {
    BasicFilteredList<Type> filteredList = new BasicFilteredList<>(list, filter, mapping, reportEachElementThreshold);
    return populateFilteredList(list, filteredList);
  }

  /**
   * Replays each existing element as an add in ascending list order, so each accepted index lands
   * after all earlier ones. Construction must finish before this runs.
   */
  private static <Type> BasicFilteredList<Type> populateFilteredList(ObservableList<Type> list, BasicFilteredList<Type> filteredList)
  {
    for (int i = 0; i < list.size(); i++) {
      filteredList.elementAdded(i, list.get(i));
    }

    return filteredList;
  }

  private BasicFilteredList(@NotNull ObservableList<Type> list, @NotNull Value<? extends Filter<Type>> filter)
  {
    super(list, filter);
  }

  private BasicFilteredList(@NotNull ObservableList<Type> list, @NotNull Value<? extends Filter<Type>> filter,
                            @NotNull IFilterMapping mapping, int reportEachElementThreshold)
  {
    super(list, filter, mapping, reportEachElementThreshold);
  }

  /**
   * Returns the underlying list index of the first accepted element that comes after the given
   * underlying list index.
   * @param listIndex   original list index
   * @return original list index for the next filtered element, or -1 if there is none
   */
  public int getListIndexForNextFilteredIndex(int listIndex)
  {
    // Example: accepted list indexes [1,4,7]. listIndex 4 is found at 1, so the next is filtered
    // 2, giving 7. listIndex 5 is not found (-3), so the next is filtered 2, also 7.
    int filteredIndex = mapping.getFilteredIndexOrInsertionPoint(getAcceptedElementCount(), listIndex);
    int nextFilteredIndex;
    if (filteredIndex >= 0) { // then the list index was accepted and the filteredIndex was found
      nextFilteredIndex = filteredIndex + 1;
    } else {
      // Undoes the binary search encoding -(insertion point) - 1. For example, -3 becomes 2.
      nextFilteredIndex = ((filteredIndex + 1) * -1);  // Note: because of a complement on the index.
    }
    // A position past the last filtered element, such as listIndex 8 in the example above, yields
    // -1.
    return nextFilteredIndex < size() ? getListIndex(nextFilteredIndex) : -1;
  }
}
