package com.meldavex.rx.bind.model.list;

/**
 * A MutableList that compares values by identity instead of equals(), for example in its
 * {@link java.util.List#indexOf(Object)} and {@link java.util.List#remove(Object)} methods.
 *
 */
public class MutableIdentityArrayList<Type> extends MutableArrayList<Type> {

    /**
     * Creates this as a java.util.ArrayList.
     */
    public MutableIdentityArrayList(String debugName) {
        super(debugName);
    }

    /**
     * Creates this as a java.util.ArrayList.
     */
    public MutableIdentityArrayList(int initialCapacity, String debugName) {
        super(initialCapacity, debugName);
    }

    /**
     * Identity replaces equals() in indexOf, lastIndexOf, remove(Object), the set(List) change
     * check and equals(Object). Null elements compare without error.
     */
    protected boolean equals(final Object element1, final Object element2) {
        return element1 == element2;
    }
}
