/*
 * Wraps a set listener so that the observed set refers to it only weakly. Registration goes
 * through registerImpl and unregisterImpl, which add this wrapper to the set and remove it again.
 * While the listener is reachable, each added or removed value is forwarded to it. On the first
 * event after it has been collected, the wrapper takes itself off the set. Until such an event
 * arrives, the wrapper stays registered.
 */
package com.meldavex.rx.bind.model.set;

import com.meldavex.rx.bind.model.WeakListener;

/**
 * A {@link SetListener} that keeps only a {@link java.lang.ref.WeakReference} to the actual listener, and unregisters
 * itself from the {@link ObservableSet} it monitors once that listener has gone out of scope.
 */
public class WeakSetListener<Type> extends WeakListener<SetListener<Type>> implements SetListener<Type> {

    /**
     * The returned wrapper is already registered. The caller must keep its own strong reference to
     * listener; otherwise it may be collected and then silently dropped.
     */
    public static <Type> WeakSetListener<Type> add(ObservableSet<? extends Type> set, SetListener<Type> listener) {
        return new WeakSetListener<Type>(set, listener);
    }

    /**
     * A strong reference to the set, so the wrapper can remove itself once its referent is gone.
     */
    private final ObservableSet<? extends Type> set;

    private WeakSetListener(ObservableSet<? extends Type> set, SetListener<Type> listener) {
        super(listener);
        // Must be assigned before register() runs, because registerImpl reads it.
        this.set = set;
        register();
    }

    public void added(Type value) {
        SetListener<Type> listener = get();
        if (listener != null) {
            listener.added(value);
        }
        else {
            unregister();
        }
    }

    public void removed(Type value) {
        SetListener<Type> listener = get();
        if (listener != null) {
            listener.removed(value);
        }
        else {
            unregister();
        }
    }

    protected void registerImpl() {
        set.addSetListener(this);
    }

    protected void unregisterImpl() {
        set.removeSetListener(this);
    }

    @Override
    public String toString() {
        return "SetListener on " + set;
    }
}
