package com.meldavex.rx.bind.model.list;

import java.util.List;

/**
 * A ListListener that handles only add and remove events. All other events cause IllegalStateException.
 *
 */
public abstract class AddRemoveListListener<Type> implements ListListener<Type> {

    /**
     * Does not fire (illegal state exception).
     *
     * @param index the position into the List the value was added at.
     * @param newValue the value added to the List.
     * @param oldValue the value replaced in the List.
     */
    public final void replaced(int index, Type newValue, Type oldValue) {
        // These methods are final, so subclasses cannot accept replace or move. A list that fires
        // replaced, such as MutableArrayList.set(List) or clear(), makes this listener throw
        // IllegalStateException from inside that list's fire loop.
        notSupported();
    }

    /**
     * Does not fire (illegal state exception).
     *
     * @param newValues the values added to the List.
     * @param oldValues the values replaced in the List.
     */
    public final void replaced(List<Type> newValues, List<Type> oldValues) {
        notSupported();
    }

    /**
     * Does not fire (illegal state exception).
     *
     * @param oldIndex the position the value was moved from.
     * @param newIndex the position the value was moved to.
     */
    public final void moved(int oldIndex, int newIndex) {
        notSupported();
    }

    private void notSupported() {
        throw new IllegalStateException("Operation not supported");
    }
}
