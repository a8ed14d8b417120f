package com.meldavex.rx.bind.model.list.indirect;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.list.AbstractObservableList;
import com.meldavex.rx.bind.model.list.ListAdapter;
import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.WeakListListener;
import com.meldavex.rx.bind.presentation.value.Value;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;

/**
 * A {@link com.meldavex.rx.bind.model.list.ObservableList} that delegates to the list value of a
 * {@link com.meldavex.rx.bind.presentation.value.Value}. This is mostly useful if you want to expose the same
 * list externally and internally, but internally you additionally want to swap out the list.  You can do this by
 * having the list nested in a {@link com.meldavex.rx.bind.presentation.value.ValueHolder}.
 *
 * @param <ElementType>
 *     The type of element in the list.
 */
public abstract class AbstractIndirectObservableList<ElementType> extends AbstractObservableList<ElementType> {

    private final Value<? extends ObservableList<ElementType>> listHolder;
    /**
     * Both listeners are kept in fields so they live as long as this list, since they are
     * registered only through the weak helpers.
     */
    private final PropertyChangeListener listHolderListener = new ListHolderListener();
    private final ListListener<ElementType> listListener = new MyListListener();
    /**
     * Null while the holder holds null; it is replaced on every swap so that only the current list
     * is observed.
     */
    private WeakListListener<ElementType> weakListListener;

    public <ListType extends ObservableList<ElementType>> AbstractIndirectObservableList(Value<ListType> listHolder) {

        this.listHolder = listHolder;

        WeakPropertyChangeListener.add(listHolder, listHolderListener);

        ObservableList<ElementType> list = listHolder.getValue();
        if (list != null) {
            // The list is non-null here, so getList() returns that same list and not EmptyList.
            weakListListener = WeakListListener.add(getList(), listListener);
        }
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return getClass().getSimpleName() + " of " + listHolder.toString();
    }

    /**
     * Returns the list held by the list holder, or an empty list if the holder holds none.
     */
    protected ObservableList<ElementType> getList() {
        ObservableList<ElementType> value = listHolder.getValue();

        if (value == null) {
            // Callers never see null; an absent list reads as size 0.
            return EmptyList.getInstance();
        }

        return value;
    }

    /**
     * Returns the size of the list.
     *
     * @return The size.
     *
     * @see List#size()
     */
    public final int size() {
        return getList().size();
    }

    /**
     * Returns the element at the specified index.
     *
     * @param index
     *     The index.
     *
     * @return The element.
     *
     * @throws IndexOutOfBoundsException
     *     If the index is out of range.
     *
     * @see List#get(int)
     */
    public final ElementType get(int index) {
        return getList().get(index);
    }

    /** {@inheritDoc} */
    @Override
    public int indexOf(Object value) {
        return getList().indexOf(value);
    }

    /** {@inheritDoc} */
    @Override
    public Iterator<ElementType> iterator() {
        return getList().iterator();
    }

    private void fireReplaced(ObservableList<ElementType> newList, ObservableList<ElementType> oldList) {
        // Wraps both lists for the bulk event. Swapping a 3-element list for a 5-element one
        // reports 5 elements added and 3 removed.
        fireReplaced(ListAdapter.create(newList), ListAdapter.create(oldList));
    }

    // Property change listener for the List Holder
    private final class ListHolderListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            ObservableList<ElementType> oldList = (ObservableList<ElementType>) evt.getOldValue();
            ObservableList<ElementType> newList = (ObservableList<ElementType>) evt.getNewValue();

            // The same instance, or null to null, means nothing changed: no event is fired and the
            // registration stays.
            if (oldList == newList) {
                return;
            }

            if (oldList != null) {
                // Stop forwarding events from the outgoing list before observing the new one.
                weakListListener.unregister();
                weakListListener = null;
            } else {
                // Substituting EmptyList makes the event report zero removed elements rather than
                // a null list.
                oldList = EmptyList.getInstance();
            }

            if (newList != null) {
                weakListListener = WeakListListener.add(newList, listListener);
            } else {
                newList = EmptyList.getInstance();
            }

            // A swap is reported as one bulk replacement, not as per-element events.
            fireReplaced(newList, oldList);
        }
    }

    // List listener for the list value
    private final class MyListListener implements ListListener<ElementType> {

        /**
         * Events pass through unchanged; indices match because this list presents the held list
         * directly.
         */
        public void added(int index, ElementType elementAdded) {
            fireAdded(index, elementAdded);
        }

        public void replaced(int index, ElementType elementAdded, ElementType elementRemoved) {
            fireReplaced(index, elementAdded, elementRemoved);
        }

        public void replaced(List<ElementType> elementsAdded, List<ElementType> elementsRemoved) {
            fireReplaced(elementsAdded, elementsRemoved);
        }

        public void moved(int oldIndex, int newIndex) {
            fireMoved(oldIndex, newIndex);
        }

        public void removed(int index, ElementType elementRemoved) {
            fireRemoved(index, elementRemoved);
        }
    }
}
