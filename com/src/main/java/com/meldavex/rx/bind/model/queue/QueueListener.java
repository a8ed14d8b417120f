package com.meldavex.rx.bind.model.queue;

import java.util.EventListener;
import java.util.List;

/**
 * Listener interface for {@link ObservableQueue}s.
 * 
 * @param <Type> element type of the observed queue
 */
public interface QueueListener<Type> extends EventListener {

    void added(Type elementAdded);

    /**
     * Both lists are in head to tail order; either may be empty.
     */
    void replaced(List<Type> newValues, List<Type> oldValues);

    void removed(Type elementRemoved);

}
