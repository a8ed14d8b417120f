/*
 * Gives the same identity lookups to a LinkedList. Every search walks the list with an iterator in
 * a single pass instead of calling get(i), which on a linked list walks from an end each time.
 */
package com.meldavex.rx.util;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A LinkedList that finds elements by identity instead of equals(), in indexOf, lastIndexOf, contains and
 * remove(Object).
 */
public class IdentityLinkedList<Type> extends LinkedList<Type> {
    private static final long serialVersionUID = 1L;

    @Override
    public int indexOf(Object o) {
        int index = 0;
        for (Type element : this) {
            if (element == o) {
                return index;
            }
            index++;
        }
        return -1;
    }

    @Override
    public int lastIndexOf(Object o) {
        int index = size() - 1;
        // The index starts at size() - 1 and falls together with the descending iterator. With
        // three elements, the first one checked is at index 2.
        for (Iterator<Type> i = descendingIterator(); i.hasNext(); index--) {
            if (i.next() == o) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public boolean contains(Object o) {
        return indexOf(o) >= 0;
    }

    @Override
    public boolean remove(Object o) {
        for (Iterator<Type> i = iterator(); i.hasNext(); ) {
            if (i.next() == o) {
                // Removing through the iterator unlinks the current node in place, with no second
                // search by index.
                i.remove();
                return true;
            }
        }
        return false;
    }
}
