package com.meldavex.rx.bind.model.list;

import com.meldavex.rx.bind.model.bean.AbstractBean;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A List that supports {@link ListListener}s and fires List events.
 *
 */
public abstract class AbstractObservableList<Type> implements ObservableList<Type> {

    /**
     * {@inheritDoc}
     */
    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * {@inheritDoc}
     */
    public int indexOf(Object value) {
        // A linear scan through get(i) that uses AbstractBean.equals, so its cost is O(size) on
        // every call.
        for (int i = 0; i < size(); i++) {
            if (AbstractBean.equals(get(i), value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    public boolean contains(Object value) {
        return indexOf(value) != -1;
    }

    /**
     * {@inheritDoc}
     */
    public Iterator<Type> iterator() {
        return new ObservableListIterator<Type>(this);
    }

    /**
     * {@inheritDoc}
     */
    public final void addListListener(ListListener<? super Type> listener) {
        listenerList.add(listener);
    }

    /**
     * {@inheritDoc}
     */
    public final void removeListListener(ListListener<? super Type> listener) {
        listenerList.remove(listener);
    }

    /**
     * Copy-on-write, so a listener may register or unregister during firing. Each fire loop
     * iterates the snapshot from when it started.
     */
    private final List<ListListener<? super Type>> listenerList = new CopyOnWriteArrayList<ListListener<? super Type>>();

    /**
     * Fires an added event.
     *
     * @param index the position into the List that the value was added at.
     * @param newValue the value added to the List.
     */
    protected void fireAdded(int index, Type newValue) {
        // The raw type lets a ListListener<? super Type> receive Type values. Listeners are called
        // in registration order, and a throwing listener stops delivery to later ones.
        for (ListListener listener : listenerList) {
            listener.added(index, newValue);
        }
    }

    /**
     * Fires a replaced event.
     *
     * @param index the position into the List the value was added at.
     * @param newValue the value added to the List.
     * @param oldValue the value replaced in the List.
     */
    protected void fireReplaced(int index, Type newValue, Type oldValue) {
        for (ListListener listener : listenerList) {
            listener.replaced(index, newValue, oldValue);
        }
    }

    /**
     * Fires a replaced event.
     *
     * @param newValues the values added to the List.
     * @param oldValues the values replaced in the List.
     */
    protected void fireReplaced(List<Type> newValues, List<Type> oldValues) {
        for (ListListener listener : listenerList) {
            listener.replaced(newValues, oldValues);
        }
    }

    /**
     * Fires a moved event.
     *
     * @param oldIndex the position the value was moved from.
     * @param newIndex the position the value was moved to.
     */
    protected void fireMoved(int oldIndex, int newIndex) {
        for (ListListener listener : listenerList) {
            listener.moved(oldIndex, newIndex);
        }
    }

    /**
     * Fires a removed event.
     *
     * @param index the position the value was removed from.
     * @param oldValue the value that was removed.
     */
    protected void fireRemoved(int index, Type oldValue) {
        for (ListListener listener : listenerList) {
            listener.removed(index, oldValue);
        }
    }
}
