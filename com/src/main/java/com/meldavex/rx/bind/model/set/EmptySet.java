/*
 * Offers one shared, stateless MutableSet that is always empty. Size is 0 and the iterator yields
 * nothing, so AbstractSet's contains and equals follow from those two, while add and set throw.
 */
package com.meldavex.rx.bind.model.set;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * A set that has no elements.
 */
@SuppressWarnings("unchecked")
public final class EmptySet extends java.util.AbstractSet implements MutableSet {

    /**
     * One shared instance is enough because the set holds no state.
     */
    private static final EmptySet instance = new EmptySet();

    /**
     * Returns the singleton instance of the empty set. This set cannot be modified.
     */
    public static <Type> MutableSet<Type> getInstance() {
        // The raw shared instance serves every element type; the class-level unchecked suppression
        // covers this conversion.
        return instance;
    }

    // Ensure no one else creates this
    private EmptySet() {
    }

    @Override
    public Iterator iterator() {
        return Collections.emptyIterator();
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public void set(Collection elements) {
        // Throws even for an empty collection, which would leave the set unchanged.
        throw new UnsupportedOperationException();
    }

    /**
     * Listeners are ignored because this set never changes, so there is nothing to report.
     */
    @Override
    public void addSetListener(SetListener listener) {
    }

    @Override
    public void removeSetListener(SetListener listener) {
    }
}
