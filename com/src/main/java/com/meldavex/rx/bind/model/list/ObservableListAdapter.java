package com.meldavex.rx.bind.model.list;

import java.util.List;

/**
 * An adapter for a java.util.List that adds ListListener support, but does NOT FIRE EVENTS.
 */
public class ObservableListAdapter<Type> extends AbstractObservableList<Type> {

    /**
     * Kept by reference. Changes made directly to this list show through size and get but fire no
     * ListListener events.
     */
    private final List<Type> javaUtilList;

    public ObservableListAdapter(List<Type> javaUtilList) {
        this.javaUtilList = javaUtilList;
    }

    /**
     * {@inheritDoc}
     */
    public int size() {
        return javaUtilList.size();
    }

    /**
     * {@inheritDoc}
     */
    public Type get(final int i) {
        return javaUtilList.get(i);
    }

}
