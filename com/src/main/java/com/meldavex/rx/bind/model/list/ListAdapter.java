/*
 * Forwards reads to the wrapped ObservableList. Since set, add and remove are not overridden,
 * AbstractList makes them throw UnsupportedOperationException, and iteration runs through get and
 * size.
 */
package com.meldavex.rx.bind.model.list;

import java.util.AbstractList;

/**
 * A read-only {@link java.util.List} view of an {@link ObservableList}: the reverse of {@link ObservableListAdapter}.
 * The view is live, so it shows later changes of the list.
 */
public final class ListAdapter<Type> extends AbstractList<Type> {

    public static <Type> ListAdapter<Type> create(ObservableList<Type> observableList) {
        return new ListAdapter<Type>(observableList);
    }

    private final ObservableList<Type> observableList;

    private ListAdapter(ObservableList<Type> observableList) {
        this.observableList = observableList;
    }

    public Type get(int index) {
        return observableList.get(index);
    }

    public int size() {
        return observableList.size();
    }

    /**
     * Delegated so the list's own search is used instead of AbstractList's scan through an
     * iterator.
     */
    @Override
    public int indexOf(Object value) {
        return observableList.indexOf(value);
    }

    @Override
    public boolean contains(Object value) {
        return observableList.contains(value);
    }
}
