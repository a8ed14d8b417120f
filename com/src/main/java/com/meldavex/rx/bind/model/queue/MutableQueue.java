package com.meldavex.rx.bind.model.queue;

import com.meldavex.rx.bind.model.list.ObservableList;

import java.util.List;
import java.util.Queue;

/**
 * Interface expanding the {@link Queue} and {@link ObservableQueue} with
 * functionality to mutate internal contents.
 * 
 */
public interface MutableQueue<Type> extends ObservableQueue<Type>, Queue<Type> {

    /**
     * Provides a complete replacement list of elements. Implementations which
     * are tracking the context of the queue may seek to break the references
     * between this object and {@code elements} so that mutations are not made
     * to {@code elements}.
     * @param elements list of elements in head to tail order
     */
    void replace(List<Type> elements);

    /**
     * Provides a complete replacement list of elements. Implementations which
     * are tracking the context of the queue may seek to break the references
     * between this object and {@code elements} so that mutations are not made
     * to {@code elements}.
     * @param elements list of elements in head to tail order
     */
    void replace(ObservableList<Type> elements);
}
