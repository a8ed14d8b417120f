package com.meldavex.rx.bind.model.list.filtered;

import com.meldavex.rx.bind.presentation.value.ValueHolder;

import java.util.Arrays;

/**
 * A {@link FilteredToUnfilteredMapping} implements the IFilterMapping interface mapping filtered indexes
 * to underlying source list unfiltered ones by maintaining an ascending sequence of the accepted list indexes
 * in a growing array (making copies along the way). Lookups from list indexes to filtered indexes are
 * binary searches over that sequence.
 */
public class FilteredToUnfilteredMapping implements IFilterMapping {
  /**
   * The first acceptedElementCount entries are strictly ascending, which binary search relies on.
   * Callers own the count and pass it in. Capacity starts at 16 and doubles when full.
   */
  private int[] acceptedElementIndexes = new int[16]; // indexes in the underlying list for each element in the filtered view

  @Override
  public int getListIndex(int filteredIndex)
  {
    // Not checked against the accepted count, so an index past it returns a leftover slot value.
    return acceptedElementIndexes[filteredIndex];
  }

  @Override
  public int getFilteredIndexOrInsertionPoint(int acceptedElementCount, int listIndex)
  {
    return searchForUnfilteredIndex(listIndex, acceptedElementCount);
  }

  protected int searchForUnfilteredIndex(int listIndex, int acceptedElementCount)
  {
    return Arrays.binarySearch(acceptedElementIndexes, 0, acceptedElementCount, listIndex);
  }

  @Override
  public int unfilteredElementAdded(int acceptedElementCount, int listIndex, boolean accepted)
  {
    int filteredIndex = 0;
    // With no accepted elements the search range is empty, so filtered index 0 is used directly.
    if (acceptedElementCount > 0) // then we need to search where the index would have to be added
    {
      filteredIndex = searchForUnfilteredIndex(listIndex, acceptedElementCount);
      filteredIndex = convertToIndex(filteredIndex);  // if negative (was not found exactly) convert to actual insertion index
    }

    assert filteredIndex >= 0;

    // if the element was accepted, then we need to insert it in the same position
    // and then we need to shift all its successors indexes
    int nextFilteredIndex;
    // Example: accepted [2,5,9], insert at list 5. If accepted: [2,5,5,9], then shifting from 2
    // gives [2,5,6,10]. If not accepted: shifting from 1 gives [2,6,10].
    if (accepted) {
      insertIndex(acceptedElementCount, filteredIndex, listIndex);
      acceptedElementCount++;
      nextFilteredIndex = filteredIndex + 1;
    } else {
      nextFilteredIndex = filteredIndex;
    }

    incrementIndex(nextFilteredIndex, acceptedElementCount);

    return accepted ? filteredIndex : -1;
  }

  @Override
  public boolean unfilteredElementRemoved(int acceptedElementCount, int listIndex, ValueHolder<Integer> filteredIndexRef)
  {
    boolean wasAccepted = false;

    int filteredIndex = 0;
    if (acceptedElementCount > 0)
    {
      filteredIndex = searchForUnfilteredIndex(listIndex, acceptedElementCount);
      wasAccepted = filteredIndex >= 0;
      filteredIndex = convertToIndex(filteredIndex);  // if negative (was not found) convert to actual insertion index
    }

    assert filteredIndex >= 0;

    // For an element that was not accepted this is its insertion point, not a real filtered index.
    filteredIndexRef.setValue(filteredIndex);

    // only if the item was part of the list (did pass the filter) do we need to remove it's accepted index entry and decrement the rest
    // otherwise we only need to decrement the indexes of those that come after
    if (wasAccepted)
    {
      removeIndex(filteredIndex, acceptedElementCount);
      acceptedElementCount--;
    }

    // Example: accepted [2,5,9], remove list 5. The entry drops to give [2,9] with count 2, then
    // shifting from 1 gives [2,8].
    decrementIndex(filteredIndex, acceptedElementCount);
    return wasAccepted;
  }


  /**
   * Inserts the list index at the given filtered index, treating that filtered index as the current
   * accepted element count (i.e. appends it). Nothing is checked other than array growth, so the caller
   * must know that the list index is not in the mapping and that it is greater than all the ones already there.
   * @param filteredIndex     filtered index where the index is to be inserted.
   * @param listIndex         relative index when referenced to the source list.
   */
  @Override
  public void insertAscendingIndex(int filteredIndex, int listIndex)
  {
    // Passing filteredIndex as the count means nothing is shifted right; only growth is handled.
    insertIndex(filteredIndex, filteredIndex, listIndex);
  }

  @Override
  public boolean unfilteredElementChanged(int acceptedElementCount, int listIndex, boolean isAccepted, ValueHolder<Integer> filteredIndexRef)
  {
    boolean wasAccepted = false;
    int filteredIndex = 0;
    if (acceptedElementCount > 0) {
      filteredIndex = searchForUnfilteredIndex(listIndex, acceptedElementCount);
      wasAccepted = filteredIndex >= 0;
      filteredIndex = convertToIndex(filteredIndex);  // if negative (was not found) convert to actual insertion index
    }

    assert filteredIndex >= 0;
    filteredIndexRef.setValue(filteredIndex);
    // The list size is unchanged, so no other entries shift; only this element's own entry is
    // added or removed. The caller adjusts the count from the returned flag.
    if (wasAccepted != isAccepted) {
      if (wasAccepted) {  // removal case
        removeIndex(filteredIndex, acceptedElementCount);
      } else {  // addition case
        insertIndex(acceptedElementCount, filteredIndex, listIndex);
      }
    }

    return wasAccepted;
  }

  private int convertToIndex(int insertionPoint)
  {
    if (insertionPoint < 0) return -(insertionPoint + 1);
    return insertionPoint;
  }

  @Override
  public boolean unfilteredElementMoved(int acceptedElementCount, int oldIndex, int newIndex, ValueHolder<Integer> oldFilteredIndexRef,
                                        ValueHolder<Integer> newFilteredIndexRef)
  {
    // handled as a removal at the old index followed by an insertion at the new one
    boolean accepted = false;
    // The new position is searched only after the old entry is removed and later ones are
    // decremented, so it matches the list without the element.
    int oldFilteredIndex = 0;
    if (acceptedElementCount > 0)
    {
      oldFilteredIndex = searchForUnfilteredIndex(oldIndex, acceptedElementCount);
      accepted = oldFilteredIndex >= 0;
      oldFilteredIndex = convertToIndex(oldFilteredIndex);
    }

    assert oldFilteredIndex >= 0;

    oldFilteredIndexRef.setValue(oldFilteredIndex);

    // we need to remove the accepted index entry and decrement the rest
    if (accepted) {
      removeIndex(oldFilteredIndex, acceptedElementCount);
      acceptedElementCount--;
    }

    decrementIndex(oldFilteredIndex, acceptedElementCount);


    // now find the filtered position for the new index
    int newFilteredIndex = 0; // by default puts it at the beginning of the list
    if (acceptedElementCount > 0)
    {
      newFilteredIndex = searchForUnfilteredIndex(newIndex, acceptedElementCount);
      newFilteredIndex = convertToIndex(newFilteredIndex);
    }

    assert newFilteredIndex >= 0;
    newFilteredIndexRef.setValue(newFilteredIndex);

    int nextFilteredIndex;
    if (accepted) {
      insertIndex(acceptedElementCount, newFilteredIndex, newIndex);
      acceptedElementCount++;
      nextFilteredIndex = newFilteredIndex + 1;
    } else {
      nextFilteredIndex = newFilteredIndex;
    }

    // Example: accepted [2,5,9], move list 5 to 8. Removal gives [2,8]. The insertion point is 1,
    // insert gives [2,8,8], and shifting from 2 gives [2,8,9]. The filtered index stays 1, so
    // false is returned.
    incrementIndex(nextFilteredIndex, acceptedElementCount);

    return accepted && oldFilteredIndex != newFilteredIndex;
  }

  @Override
  public boolean unfilteredElementReFiltered(int acceptedElementCount, int listIndex, int filteredIndex, boolean isAccepted)
  {
    // Acceptance is read from the slot at filteredIndex instead of searched, so the caller must
    // pass the element's actual or intended filtered index.
    boolean wasAccepted = acceptedElementCount > 0 && filteredIndex < acceptedElementCount && acceptedElementIndexes[filteredIndex] == listIndex;

    if (wasAccepted && !isAccepted) {
      removeIndex(filteredIndex, acceptedElementCount);
    } else if (!wasAccepted && isAccepted) {
      insertIndex(acceptedElementCount, filteredIndex, listIndex);
    }

    return wasAccepted;
  }

  private void insertIndex(int acceptedElementCount, int filteredElementIndex, int elementIndex)
  {
    if (acceptedElementCount == acceptedElementIndexes.length) {  // then we need to grow the array
      // Copies the two sides around the insertion point into the doubled array, leaving a gap for
      // the new entry.
      int[] newFilteredIndexes = new int[acceptedElementCount * 2];
      if (filteredElementIndex != 0) System.arraycopy(acceptedElementIndexes, 0, newFilteredIndexes, 0, filteredElementIndex);
      newFilteredIndexes[filteredElementIndex] = elementIndex;
      if (filteredElementIndex < acceptedElementCount) System.arraycopy(acceptedElementIndexes, filteredElementIndex, newFilteredIndexes, filteredElementIndex + 1, acceptedElementCount - filteredElementIndex);
      acceptedElementIndexes = newFilteredIndexes;
    } else {
      // if we were in the last position we don't need to push things to the right-hand side
      if (filteredElementIndex < acceptedElementCount) System.arraycopy(acceptedElementIndexes, filteredElementIndex, acceptedElementIndexes, filteredElementIndex + 1, acceptedElementCount - filteredElementIndex);
      acceptedElementIndexes[filteredElementIndex] = elementIndex;
    }
  }

  /**
   * The last slot is not cleared. It is excluded only because the caller lowers the count.
   */
  private void removeIndex(int filteredElementIndex, int acceptedElementCount)
  {
    // if we were in the last position we don't need to pull anything to the left-hand side (degenerate case)
    if (filteredElementIndex < (acceptedElementCount - 1)) System.arraycopy(acceptedElementIndexes, filteredElementIndex + 1, acceptedElementIndexes, filteredElementIndex, acceptedElementCount - filteredElementIndex - 1);
  }

  /**
   * Shifts entries in [start, count). An empty range does nothing.
   */
  private void incrementIndex(int filteredElementIndexStart, int acceptedElementCount)
  {
    for (int i = filteredElementIndexStart; i < acceptedElementCount; i++){
      acceptedElementIndexes[i]++;
    }
  }

  private void decrementIndex(int filteredElementIndexStart, int acceptedElementCount)
  {
    for (int i = filteredElementIndexStart; i < acceptedElementCount; i++){
      acceptedElementIndexes[i]--;
    }
  }
}
