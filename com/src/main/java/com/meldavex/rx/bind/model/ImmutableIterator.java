/*
 * Forwards hasNext and next to the wrapped iterator, so it keeps that iterator's order and end.
 * remove always throws UnsupportedOperationException, so callers can't change the underlying
 * collection through it.
 */
package com.meldavex.rx.bind.model;

import java.util.Iterator;

/**
 * An iterator over another iterator's elements that can not remove them.
 */
public final class ImmutableIterator<Type> implements Iterator<Type> {

    private final Iterator<Type> iterator;

    public ImmutableIterator(Iterator<Type> iterator) {
        this.iterator = iterator;
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public Type next() {
        return iterator.next();
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }
}
