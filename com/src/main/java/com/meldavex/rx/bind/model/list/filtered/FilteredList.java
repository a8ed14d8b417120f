package com.meldavex.rx.bind.model.list.filtered;

import com.meldavex.rx.bind.model.list.ObservableList;

/**
 * An observable list that shows the elements of an underlying list which are accepted by a filter.
 */
public interface FilteredList<Type> extends ObservableList<Type> {
  /**
   * Converts a given filtered element index to the index in the underlying list.
   * @param filteredIndex   the index to convert.
   * @return the index within the base list.
   */
  public int getListIndex(int filteredIndex);

  /**
   * Converts a given unfiltered index to the index in the filtered list.
   * @param listIndex   the index to convert.
   * @return the index within the filtered list.
   */
  public int getFilteredIndex(int listIndex);
}
