package com.meldavex.rx.bind.model.set;

import java.util.EventListener;

/**
 * Interface for listeners which are interested in monitoring what has been added to or removed from an
 * {@link ObservableSet}.
 */
public interface SetListener<Type> extends EventListener {

    /**
     * Called when a value has been added to the set.
     */
    void added(Type value);

    /**
     * Called when a value has been removed from the set.
     */
    void removed(Type value);
}
