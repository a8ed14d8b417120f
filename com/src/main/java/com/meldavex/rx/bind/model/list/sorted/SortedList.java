/*
 * Keeps a sorted copy of an observable list, ordered by a comparator, and fires its own add,
 * remove, move and replace events as it changes. A listener on the unsorted list turns each change
 * into an add, a remove or a full replace here. Positions in the unsorted list are ignored,
 * because order comes from the comparator. Elements are found by binary search and then by
 * identity among equal-keyed neighbours, so entries that compare equal stay distinct. Subclasses
 * call move when an element's key changes in place.
 */
package com.meldavex.rx.bind.model.list.sorted;

import com.meldavex.rx.bind.model.list.AbstractObservableList;
import com.meldavex.rx.bind.model.list.ListAdapter;
import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.WeakListListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortedList<Type> extends AbstractObservableList<Type> {

  public static <Type> SortedList<Type> create(ObservableList<Type> unsortedList, Comparator<? super Type> comparator) {
    return new SortedList<Type>(unsortedList, comparator);
  }

  private ObservableList<Type> unsortedList;
  private final UnsortedListListener unsortedListListener = new UnsortedListListener();
  private final Comparator<? super Type> comparator;
  private MutableList<Type> sortedList;

  protected SortedList(ObservableList<Type> unsortedList, Comparator<? super Type> comparator) {
    this.unsortedList = unsortedList;
    this.comparator = comparator;
    sortedList = new MutableArrayList<Type>(ListAdapter.create(unsortedList), "sortedList of <unsortedList.name>");
    // Sorted before the listener is registered, so incoming changes are applied to an ordered
    // list.
    Collections.sort(sortedList, comparator);
    WeakListListener.add(unsortedList, unsortedListListener);
  }

  public Comparator<? super Type> getComparator() {
    return comparator;
  }

  @Override
  public int size() {
    return sortedList.size();
  }

  @Override
  public Type get(int i) {
    return sortedList.get(i);
  }

  /**
   * Returns the insertion index so that subclasses can keep parallel data aligned.
   */
  protected int add(Type element) {
    int insertIndex = getInsertIndex(sortedList, element);
    sortedList.add(insertIndex, element);
    fireAdded(insertIndex, element);
    return insertIndex;
  }

  /**
   * The exact object is removed even when other entries compare equal to it.
   */
  protected int remove(Type element) {
    int removeIndex = getIndex(element);
    sortedList.remove(removeIndex);
    fireRemoved(removeIndex, element);
    return removeIndex;
  }

  /**
   * The old list is kept only to be passed along with the replaced event.
   */
  protected void replace(List<Type> elements) {
    List<Type> oldList = sortedList;
    sortedList = new MutableArrayList<Type>(elements, "sortedList of <elements>");
    Collections.sort(sortedList, comparator);
    fireReplaced(sortedList, oldList);
  }

  // @return the new index that the element moved to
  protected int move(int index) {
    Type element = sortedList.get(index);
    // A move happens only when a neighbour is out of order. Moving up searches the entries before
    // index. Moving down searches those after it, offset by index rather than index + 1 because
    // taking the element out shifts them up one. Example: [1, 5, 3, 4] at index 1 finds position 2
    // in [3, 4], so the element moves to 3, giving [1, 3, 4, 5].
    if (index > 0 && comparator.compare(sortedList.get(index - 1), element) > 0) {
      // see if the element can move up the list
      int newIndex = getInsertIndex(sortedList.subList(0, index), element);
      sortedList.move(index, newIndex);
      fireMoved(index, newIndex);
      return newIndex;
    } else if (index < sortedList.size() - 1 && comparator.compare(element, sortedList.get(index + 1)) > 0) {
      // see if the element can move down the list
      int newIndex = index + getInsertIndex(sortedList.subList(index + 1, sortedList.size()), element);
      sortedList.move(index, newIndex);
      fireMoved(index, newIndex);
      return newIndex;
    }
    return index;
  }

  private int getIndex(Type element) {
    int index = Collections.binarySearch(sortedList, element, comparator);
    if (index >= 0) {
      return getIdentityIndex(element, index);
    }
    return -1;
  }

  /**
   * Precondition: the entry at index compares equal to element. The method scans forward, then
   * backward from index - 1, through the run of equal-keyed entries for the same object by
   * reference, and returns -1 if the run does not contain it.
   */
  protected int getIdentityIndex(Type element, int index) {
    assert comparator.compare(element, sortedList.get(index)) == 0;
    int startIndex = index;
    // check up the list for first identity equivalent
    while (index < sortedList.size()) {
      if (sortedList.get(index) == element) {
        return index;
      }
      if (comparator.compare(sortedList.get(index), element) != 0) {
        break;
      }
      index++;
    }
    // check down the list for first identity equivalent
    index = startIndex - 1;
    while (index >= 0) {
      if (sortedList.get(index) == element) {
        return index;
      }
      if (comparator.compare(sortedList.get(index), element) != 0) {
        break;
      }
      index--;
    }
    return -1;
  }

  /**
   * A negative binarySearch result -(p + 1) becomes insertion point p, so -3 gives 2. When an
   * equal key exists, the found index is used, which places the element beside its equals.
   */
  private int getInsertIndex(List<Type> list, Type element) {
    int insertIndex = Collections.binarySearch(list, element, comparator);
    if (insertIndex < 0) {
      insertIndex = -insertIndex - 1;
    }
    return insertIndex;
  }

  private class UnsortedListListener implements ListListener<Type> {
    @Override
    public void added(int index, Type elementAdded) {
      add(elementAdded);
    }

    @Override
    public void replaced(int index, Type elementAdded, Type elementRemoved) {
      remove(elementRemoved);
      add(elementAdded);
    }

    @Override
    public void replaced(List<Type> elementsAdded, List<Type> elementsRemoved) {
      replace(elementsAdded);
    }

    @Override
    public void moved(int oldIndex, int newIndex) {
    }

    @Override public void removed(int index, Type elementRemoved) {
      remove(elementRemoved);
    }
  }

}
