package com.meldavex.rx.bind.model.set;

import com.meldavex.rx.bind.model.bean.Observable;

/**
 * An {@link Observable} version of {@link java.util.Set}.
 *
 * @see AbstractObservableSet
 */
public interface ObservableSet<Type> extends Iterable<Type>, Observable {

    /** @see java.util.Set#isEmpty() */
    boolean isEmpty();

    /** @see java.util.Set#size() */
    int size();

    /** @see java.util.Set#contains(Object) */
    boolean contains(Object value);

    /**
     * Adds a listener to monitor when elements are added to and removed from the set.
     */
    void addSetListener(SetListener<? super Type> listener);

    /**
     * Removes the listener to monitor when elements are added to and removed from the set.
     */
    void removeSetListener(SetListener<? super Type> listener);
}
