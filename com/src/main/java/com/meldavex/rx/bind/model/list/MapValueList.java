/*
 * Mirrors the values of an observable map as a read-only observable list. The constructor copies
 * the current values in the map's iteration order and then listens to the map. An added map value
 * is appended at the end, a removed one deletes the first equal value, and a replaced one is a
 * removal followed by an append. Each step is re-fired as a list event carrying its list index.
 */
package com.meldavex.rx.bind.model.list;

import com.meldavex.rx.bind.model.map.MapListener;
import com.meldavex.rx.bind.model.map.ObservableMap;
import com.meldavex.rx.bind.model.map.WeakMapListener;

import java.util.List;

/**
 * This is a read only list, because a ListMap may change as the result of setting elements of the list.
 *
 */
public class MapValueList<Type> extends AbstractObservableList<Type> {

    public static <Type> ObservableList<Type> create(ObservableMap<?, Type> map) {
        return new MapValueList<Type>(map);
    }

    private final ObservableMap<?, Type> map;

    private final MapListener<Object, Type> mapListener = new MyMapListener();

    /**
     * Used only as storage and for the equals-based lookup. Its own listener list stays empty.
     */
    private final List<Type> list = new MutableArrayList<Type>();

    private MapValueList(ObservableMap<?, Type> map) {
        this.map = map;
        for (Type value : map.values()) {
            valueAdded(value);
        }
        // The listener is attached only after the copy, so the initial values are not added twice.
        // The cast is needed because the map's key type is a wildcard.
        WeakMapListener.add((ObservableMap<Object, Type>) map, mapListener);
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
    public Type get(final int i) {
        return list.get(i);
    }

    private void valueAdded(final Type value) {
        list.add(value);
        // The index is taken after the add, so the third value fires added(2, value).
        fireAdded(list.size() - 1, value);
    }

    private void valueRemoved(Type value) {
        // The first equal value is removed, which may not be the entry's own position. With [a, b,
        // a], removing the later a fires removed(0, a).
        final int index = list.indexOf(value);
        list.remove(index);
        fireRemoved(index, value);
    }

    private class MyMapListener implements MapListener<Object, Type> {
        public void added(final Object key, final Type value) {
            valueAdded(value);
        }

        public void replaced(final Object key, final Type newValue, final Type oldValue) {
            // A replaced value moves to the end. [x, y, z] with y replaced by w becomes [x, z, w],
            // firing removed(1, y) and then added(2, w).
            valueRemoved(oldValue);
            valueAdded(newValue);
        }

        public void removed(final Object key, final Type value) {
            valueRemoved(value);
        }
    }

}
