package com.meldavex.rx.bind.model.list;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An {@link com.meldavex.rx.bind.model.list.OrderableList} implementation that supports {@link com.meldavex.rx.bind.model.list.ListListener}s and fires List events.
 * This is implemented as a java.util.ArrayList.
 *
 */
@EqualsAndHashCodeDetectorPragma(skipEquals = true)
public class MutableArrayList<Type> extends AbstractList<Type> implements MutableList<Type> {
    /**
     * Holds the enum constants in declaration order. Collections.addAll fires one added event per
     * constant, but no listener can be attached yet.
     */
    public static <Type extends Enum<Type>> MutableArrayList<Type> create(Class<Type> type, String debugName) {
        final Type[] values = type.getEnumConstants();
        MutableArrayList<Type> list = new MutableArrayList<Type>(values.length, debugName);
        Collections.addAll(list, values);
        return list;
    }

    /**
     * Not final: set(List) swaps in a new ArrayList.
     */
    @NotNull
    private List<Type> list;

    private final List<ListListener<? super Type>> listenerList = new CopyOnWriteArrayList<ListListener<? super Type>>();

    @Nullable
    private final String debugName;

    /**
     * Creates this as a java.util.ArrayList.
     */
    public MutableArrayList() {
        this((String) null);
    }

    /**
     * Creates this as a java.util.ArrayList.
     */
    public MutableArrayList(@Nullable String debugName) {
        this.list = new ArrayList<Type>();
        // Only store debugName if assertions are enabled for this class.
        this.debugName = MutableArrayList.class.desiredAssertionStatus() ? debugName : null;
    }

    /**
     * Creates this as a java.util.ArrayList.
     */
    public MutableArrayList(int initialCapacity, @Nullable String debugName) {
        this.list = new ArrayList<Type>(initialCapacity);
        this.debugName = MutableArrayList.class.desiredAssertionStatus() ? debugName : null;
    }

    /**
     * Creates this as a java.util.ArrayList, using the given collection as the delegate's initial values.
     *
     * @param collection the collection to initialize to.
     */
    public MutableArrayList(Collection<? extends Type> collection, @Nullable String debugName) {
        // Copies the collection, so later changes to the argument are not seen.
        this.list = new ArrayList<Type>(collection);
        this.debugName = MutableArrayList.class.desiredAssertionStatus() ? debugName : null;
    }

    /**
     * {@inheritDoc}
     */
    public Type get(int index) {
        return list.get(index);
    }

    /**
     * {@inheritDoc}
     */
    public int size() {
        return list.size();
    }

    /**
     * {@inheritDoc}
     */
    public int indexOf(Object o) {
        // Uses the overridable equals(Object, Object) with o as the first argument; a null o
        // matches a null element.
        for (int i = 0; i < size(); i++) {
            if (equals(o, get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    public int lastIndexOf(Object o) {
        for (int i = size() - 1; i >= 0; i--) {
            if (equals(o, get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    public void add(int index, Type element) {
        list.add(index, element);
        fireAdded(index, element);
    }

    /**
     * {@inheritDoc}
     */
    public Type remove(int index) {
        Type removedElement = list.remove(index);
        fireRemoved(index, removedElement);
        return removedElement;
    }

    /**
     * Removes the first occurance of a given value.
     *
     * @param o the element to remove.
     * @return true if the List changed, false otherwise.
     */
    public boolean remove(Object o) {
        int index = indexOf(o);
        if (index >= 0) {
            remove(index);
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        // Removes from the end downward, so indexes still to be removed do not shift and each
        // event's index is valid when it fires. For example, removeRange(1, 3) fires removed(2)
        // and then removed(1).
        for (int i = toIndex - 1; i >= fromIndex; i--) {
            remove(i);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void clear() {
        set(Collections.<Type>emptyList());
    }

    /**
     * {@inheritDoc}
     */
    public Type set(int index, Type element) {
        Type previousElement = list.set(index, element);
        fireReplaced(index, element, previousElement);
        return previousElement;
    }

    /**
     * {@inheritDoc}
     */
    public void move(int oldIndex, int newIndex) {
        Type element = list.remove(oldIndex);
        list.add(newIndex, element);
        fireMoved(oldIndex, newIndex);
    }

    /**
     * {@inheritDoc}
     */
    public void set(List<Type> elements) {
        // When the contents match element by element under the overridable comparison, nothing
        // changes and no event fires.
        if (!equals(list, elements)) {
            List<Type> oldList = list;
            list = new ArrayList<Type>(elements);
            // Listeners get read-only views of the new list and of the old list that was swapped
            // out.
            fireReplaced(Collections.unmodifiableList(list), Collections.unmodifiableList(oldList));
        }
    }

    /**
     * {@inheritDoc}
     */
    public final void set(ObservableList<Type> elements) {
        set(ListAdapter.create(elements));
    }

    /**
     * {@inheritDoc}
     */
    public final void addListListener(final ListListener<? super Type> listener) {
        listenerList.add(listener);
    }

    /**
     * {@inheritDoc}
     */
    public final void removeListListener(final ListListener<? super Type> listener) {
        listenerList.remove(listener);
    }

    /*
     * Compares the contents with any List or ObservableList.
     */
    @Override
    public boolean equals(Object o) {
        // The casts choose the overload. This list equals any List or ObservableList whose
        // elements are pairwise equal under the overridable element comparison.
        return o instanceof List && equals(this, (List) o)
                || o instanceof ObservableList && equals(this, (ObservableList) o);
    }

    /**
     * Compares two lists using equals() on the elements
     * @param list1 first list
     * @param list2 second list
     * @return true if the two lists are deeply equal
     */
    protected boolean equals(final List list1, final List list2) {
        // Checking size first keeps the index loop below within bounds for both lists.
        if (list1.size() != list2.size()) {
            return false;
        }
        for (int i = 0; i < list1.size(); i++) {
            final Object element1 = list1.get(i);
            final Object element2 = list2.get(i);
            if (!equals(element1, element2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares two lists using equals() on the elements
     * @param list1 first list
     * @param list2 second list
     * @return true if the two lists are deeply equal
     */
    protected boolean equals(final ObservableList list1, final ObservableList list2) {
        if (list1.size() != list2.size()) {
            return false;
        }
        for (int i = 0; i < list1.size(); i++) {
            final Object element1 = list1.get(i);
            final Object element2 = list2.get(i);
            if (!equals(element1, element2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every comparison in this class goes through this method: indexOf, lastIndexOf,
     * remove(Object), set(List) and equals(Object). Either element may be null, and two nulls are
     * equal.
     */
    protected boolean equals(final Object element1, final Object element2) {
        return element1 == null ? element2 == null : element1.equals(element2);
    }

    /**
     * {@inheritDoc}
     */
    protected void fireAdded(int index, Type newValue) {
        // Fired after the list has changed, over a copy-on-write snapshot of the listeners.
        for (ListListener listener : listenerList) {
            listener.added(index, newValue);
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void fireReplaced(int index, Type newValue, Type oldValue) {
        for (ListListener listener : listenerList) {
            listener.replaced(index, newValue, oldValue);
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void fireReplaced(List<Type> newValues, List<Type> oldValues) {
        for (ListListener listener : listenerList) {
            listener.replaced(newValues, oldValues);
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void fireMoved(int oldIndex, int newIndex) {
        for (ListListener listener : listenerList) {
            listener.moved(oldIndex, newIndex);
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void fireRemoved(int index, Type oldValue) {
        for (ListListener listener : listenerList) {
            listener.removed(index, oldValue);
        }
    }

    /**
     * Return the class name with the debugName, or the default list representation when no debugName is given
     * @return classname(debugName), or the list contents when debugName is null
     * Note that debugName is only set when assertions are enabled
     */
    @Override
    public String toString() {
        // debugName is null unless assertions are enabled for this class, so the output depends on
        // that setting.
        if (debugName != null) {
            return getClass().getName() + "(" + debugName + ")";
        } else {
            return super.toString();
        }
    }
}
