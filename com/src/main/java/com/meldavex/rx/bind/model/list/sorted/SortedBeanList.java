/*
 * Extends the sorted view so that it re-sorts an element when a bean property its comparator
 * depends on changes. A BeanListener is kept for each sorted element, in the same order. Each one
 * holds weak property listeners on the comparator's property paths and a link to the element that
 * follows. A changed element can no longer be found by binary search on its own key, so its
 * listener locates it through the following element, whose key is unchanged, and then calls move.
 * The add, remove, replace and move overrides keep those links in step with the sorted order.
 */
package com.meldavex.rx.bind.model.list.sorted;

import com.meldavex.rx.bind.model.BeanComparator;
import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.PropertyPath;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class SortedBeanList<Type extends ObservableBean> extends SortedList<Type> {

  public static <Type extends ObservableBean> SortedBeanList<Type> create(ObservableList<Type> unsortedList,
                                                                          BeanComparator<? super Type> comparator) {
    return new SortedBeanList<Type>(unsortedList, comparator);
  }

  /**
   * ordered per sortedList
   */
  private final MutableList<BeanListener> beanListeners;

  /**
   * The superclass has already sorted the elements. One listener is built per position and linked
   * to the element at the next position, with the last one linked to null.
   */
  protected SortedBeanList(ObservableList<Type> unsortedList, Comparator<? super Type> comparator) {
    super(unsortedList, comparator);
    beanListeners = new MutableIdentityArrayList<BeanListener>("SortedBeanList.beanListeners");
    for (int i = 0; i < size(); i++) {
      Type next = i + 1 < size() ? get(i + 1) : null;
      BeanListener listener = new BeanListener(get(i), next);
      beanListeners.add(listener);
    }
  }

  /**
   * Casts the comparator passed to the constructor; create supplies a BeanComparator, whose
   * dependencies the listeners subscribe to.
   */
  @Override
  public BeanComparator<? super Type> getComparator() {
    return (BeanComparator<? super Type>) super.getComparator();
  }

  protected ObservableList<BeanListener> getBeanListeners() {
    return beanListeners;
  }

  @Override
  protected int add(Type element) {
    // After insertion, the new listener links to the element now after it, and the predecessor's
    // link moves to the new element. Example: with sorted [a, c], inserting b at 1 links b to c
    // and a to b.
    int index = super.add(element);
    Type next = index + 1 < size() ? get(index + 1) : null;
    BeanListener listener = new BeanListener(element, next);
    beanListeners.add(index, listener);
    // set the next of the listener before
    if (index > 0) {
      beanListeners.get(index - 1).setNext(element);
    }
    return index;
  }

  @Override
  protected int remove(Type element) {
    int index = super.remove(element);
    // The removed element's property listeners are unregistered. The predecessor then links to
    // whatever now occupies index, or to null if the removed element was last.
    BeanListener listener = beanListeners.remove(index);
    listener.release();
    // set the next of the listener before
    if (index > 0) {
      Type next = index < size() ? get(index) : null;
      beanListeners.get(index - 1).setNext(next);
    }
    return index;
  }

  @Override
  protected void replace(List<Type> elements) {
    super.replace(elements);
    // All old listeners are released before the listener list is rebuilt for the new sorted
    // contents.
    for (BeanListener listener : beanListeners) {
      listener.release();
    }
    beanListeners.clear();
    for (int i = 0; i < size(); i++) {
      Type next = i + 1 < size() ? get(i + 1) : null;
      BeanListener listener = new BeanListener(get(i), next);
      beanListeners.add(listener);
    }
  }

  @Override
  protected int move(int index) {
    int newIndex = super.move(index);
    if (index != newIndex) {
      // readjust the 'next's
      if (index > 0) {
        if (index + 1 < beanListeners.size()) {
          beanListeners.get(index - 1).setNext(beanListeners.get(index + 1).getElement());
        } else {
          // if the element being moved is at the end of the list, then the 'next' of
          // the predecessor should be null
          beanListeners.get(index - 1).setNext(null);
        }
      }
      // Example: with listeners [a, b, c, d] and b moving from 1 to 3, a links to c, the listeners
      // become [a, c, d, b], d links to b, and b links to null.
      beanListeners.move(index, newIndex);
      if (newIndex > 0) {
        beanListeners.get(newIndex - 1).setNext(beanListeners.get(newIndex).getElement());
      }
      if (newIndex + 1 < beanListeners.size()) {
        beanListeners.get(newIndex).setNext(beanListeners.get(newIndex + 1).getElement());
      } else {
        // if the moved element is now at the end of the list, then it has no 'next'
        beanListeners.get(newIndex).setNext(null);
      }
    }
    return newIndex;
  }

  protected class BeanListener implements PropertyChangeListener {

    private final Type element;
    private Type next;
    /**
     * One weak registration per comparator dependency, kept so that release can unregister them.
     */
    private final List<WeakPropertyChangeListener> listeners;

    private BeanListener(Type element, Type next) {
      this.element = element;
      this.next = next;
      List<PropertyPath> propertyPaths = getComparator().getDependencies();
      listeners = new ArrayList<WeakPropertyChangeListener>(propertyPaths.size());
      Bean<Type> bean = BeanHolder.create(element);
      for (PropertyPath path : propertyPaths) {
        WeakPropertyChangeListener listener = WeakPropertyChangeListener.add(bean.getProperty(path.getPropertyType(), path.getProperties()), this);
        listeners.add(listener);
      }
    }

    public Type getElement() {
      return element;
    }

    public Type getNext() {
      return next;
    }

    private void setNext(@Nullable Type next) {
      this.next = next;
    }

    /**
     * Called when the element leaves the sorted list, so its property changes no longer trigger
     * moves.
     */
    private void release() {
      for (WeakPropertyChangeListener listener : listeners) {
        listener.unregister();
      }
      listeners.clear();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      final int index = getIndexUsingNext();
      move(index);
    }

    /**
     * With no next, the element is last. Otherwise a binary search by comparator looks for next,
     * whose key has not changed. Meeting the element itself by identity ends the search early, and
     * finding next's exact object among equal keys puts the element one position before it.
     */
    private int getIndexUsingNext() {
      if (next == null) {
        return size() - 1;
      }
      int low = 0;
      int high = size() - 1;
      final BeanComparator<? super Type> comparator = getComparator();
      while (low <= high) {
        int mid = (low + high) >>> 1;
        Type midVal = get(mid);
        if (midVal == element) {
          return mid;
        }
        int cmp = comparator.compare(midVal, next);
        if (cmp < 0) {
          low = mid + 1;
        } else if (cmp > 0) {
          high = mid - 1;
        } else {
          int result = getIdentityIndex(next, mid);
          if (result != -1) {
            // An index of 0 for next leaves no position for this element before it, so it is
            // reported as an error.
            if (result == 0) {
              throw new IllegalStateException("The 'next' element was at the beginning of the sorted list (index 0): " + next);
            }
            return result - 1;
          } else {
            // there can be a case where the 'next' element has moved up and moved back down to the same location;
            // as a last chance, look for the element in a linear scan of the list
            return linearSearchForElement();
          }
        }
      }
      // Negative, as with Collections.binarySearch, when no entry compares equal to next.
      return -(low + 1);  // key not found.
    }

    /**
     * Identity scan used when next's object is not found among the entries that compare equal to
     * it.
     */
    private int linearSearchForElement() {
      for (int i = 0; i < size(); i++) {
        if (get(i) == element) {
          return i;
        }
      }
      throw new IllegalStateException("An element has disappeared from the sorted list: " + element);
    }
  }

}
