/*
 * Looks elements up with == so that equal but distinct objects are told apart. For example,
 * remove(o) takes out the first element that is that very object and leaves equal copies in place.
 * Inherited methods not overridden here, such as equals, still compare with equals().
 */
package com.meldavex.rx.util;

import java.util.ArrayList;

/**
 * An ArrayList that finds elements by identity instead of equals(), in indexOf, lastIndexOf, contains and
 * remove(Object).
 */
public class IdentityArrayList<Type> extends ArrayList<Type> {
    private static final long serialVersionUID = 1L;

    public IdentityArrayList() {
    }

    public IdentityArrayList(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public int indexOf(Object o) {
        // A linear scan; a null argument matches the first null element, since == works on null.
        for (int i = 0; i < size(); i++) {
            if (get(i) == o) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int lastIndexOf(Object o) {
        for (int i = size() - 1; i >= 0; i--) {
            if (get(i) == o) {
                return i;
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
        int index = indexOf(o);
        if (index >= 0) {
            // index is a primitive int, so this call resolves to remove(int), not back to
            // remove(Object).
            remove(index);
            return true;
        }
        return false;
    }
}
