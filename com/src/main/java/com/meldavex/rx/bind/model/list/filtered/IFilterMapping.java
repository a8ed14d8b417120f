package com.meldavex.rx.bind.model.list.filtered;

import com.meldavex.rx.bind.presentation.value.ValueHolder;

/**
 * An {@link IFilterMapping} implementation handles the 1 to 1 relationship between indexes on the original unfiltered
 * list and indexes on the final filtered list, and keeps it up to date as elements of the original list are added,
 * removed, moved, changed or re-filtered.
 */
public interface IFilterMapping {
  /**
   * Returns the index in the original unfiltered list of the element at the given filtered index.
   * @param filteredIndex     the index to look for.
   * @return the list index associated to the given filtered index.
   */
  int getListIndex(int filteredIndex);

  /**
   * Returns the filtered index of the given original list index if that element is accepted, otherwise
   * (-(insertion point) - 1).
   * @param acceptedElementCount    the current accepted element count.
   * @param listIndex               relative index to the original unfiltered elements List.
   * @return filtered index or insertion point if not found.
   */
  int getFilteredIndexOrInsertionPoint(int acceptedElementCount, int listIndex);

  /**
   * Notifies the mapping that an element was inserted in the original list at the given list index.
   * The list indexes of the accepted elements after it are shifted and, if accepted, the new index is added.
   * @param acceptedElementCount    the current accepted element count.
   * @param listIndex               the list index of the inserted element.
   * @param accepted                whether the inserted element is accepted by the filter.
   * @return the filtered index or -1 if not accepted.
   */
  int unfilteredElementAdded(int acceptedElementCount, int listIndex, boolean accepted);

  /**
   * Notifies the mapping that the element at the given list index was removed from the original list.
   * @param acceptedElementCount    current accepted element count in the mapping.
   * @param listIndex               list index of the removed element in the original unfiltered list.
   * @param filteredIndexRef        set to the filtered index of the element, or its insertion point if it was not accepted.
   * @return whether the removed element was accepted.
   */
  boolean unfilteredElementRemoved(int acceptedElementCount, int listIndex, ValueHolder<Integer> filteredIndexRef);

  /**
   * Inserts a list index at the given filtered index without any checks; the caller must know that it is
   * not already in the mapping and that it keeps the indexes ascending.
   * @param filteredIndex   the filtered elements index.
   * @param listIndex       the original unfiltered index.
   */
  void insertAscendingIndex(int filteredIndex, int listIndex);

  /**
   * Notifies the mapping that an element of the original list was moved from one list index to another.
   * @param acceptedElementCount    current internal accepted element count.
   * @param oldIndex                original list index before the move.
   * @param newIndex                original list index after the move.
   * @param oldFilteredIndexRef     set with the previous filtered index (or insertion point).
   * @param newFilteredIndexRef     set with the new filtered index (or insertion point).
   * @return whether the element is accepted and its filtered index changed, thus requiring listeners to be notified.
   */
  boolean unfilteredElementMoved(int acceptedElementCount, int oldIndex, int newIndex, ValueHolder<Integer> oldFilteredIndexRef,
                                 ValueHolder<Integer> newFilteredIndexRef);

  /**
   * Notifies the mapping that the element at the given list index changed, adding or removing it from the
   * accepted indexes when its acceptance changed.
   * @param acceptedElementCount    current internal accepted element count.
   * @param listIndex               original index to consider.
   * @param isAccepted              whether the changed element is now accepted.
   * @param filteredIndexRef        set to the filtered index of the element, or its insertion point if it was not accepted.
   * @return whether the element was accepted before the change.
   */
  boolean unfilteredElementChanged(int acceptedElementCount, int listIndex, boolean isAccepted, ValueHolder<Integer> filteredIndexRef);

  /**
   * Updates the mapping for the element at the given list index after re-filtering, adding it at the given
   * filtered index if it became accepted or removing it if it is no longer accepted.
   * @param acceptedElementCount      current internal accepted element count.
   * @param listIndex                 original listIndex reference.
   * @param filteredIndex             the filtered index the element has or would have.
   * @param isAccepted                whether the element is now accepted.
   * @return                          whether the given index was previously accepted.
   */
  boolean unfilteredElementReFiltered(int acceptedElementCount, int listIndex, int filteredIndex, boolean isAccepted);
}
