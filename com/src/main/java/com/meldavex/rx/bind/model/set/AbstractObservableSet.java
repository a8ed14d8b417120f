/*
 * Keeps the listener list and debug name for an observable set, and forwards fireAdded and
 * fireRemoved to that list. isEmpty comes from size, and listener registration is final, so every
 * subclass shares the same list.
 */
package com.meldavex.rx.bind.model.set;

import org.jetbrains.annotations.Nullable;

/**
 * A class to make implementing {@link ObservableSet} a little easier: subclasses supply size, contains and
 * iterator, and call fireAdded and fireRemoved after their contents change.
 */
public abstract class AbstractObservableSet<Type> implements ObservableSet<Type> {

    /**
     * Null whenever assertions are off, whatever the constructor was given.
     */
    @Nullable
    private final String debugName;

    private final SetListeners<Type> listeners = new SetListeners<Type>();

    protected AbstractObservableSet(@Nullable String debugName) {
        // Only store debugName if assertions are enabled for this class.
        this.debugName = AbstractObservableSet.class.desiredAssertionStatus() ? debugName : null;
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public final void addSetListener(SetListener<? super Type> listener) {
        listeners.addSetListener(listener);
    }

    public final void removeSetListener(SetListener<? super Type> listener) {
        listeners.removeSetListener(listener);
    }

    /**
     * Listeners run at once on the calling thread.
     */
    protected void fireAdded(Type value) {
        listeners.fireAdded(value);
    }

    protected void fireRemoved(Type value) {
        listeners.fireRemoved(value);
    }

    @Override
    public String toString() {
        // Falls back to Object's class-and-hash string when assertions are off or no name was
        // given.
        return debugName != null ? debugName : super.toString();
    }
}
