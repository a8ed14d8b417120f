package com.meldavex.rx.bind.model.queue;

import com.meldavex.rx.bind.model.bean.Observable;

/**
 * Interface expanding {@link Observable} which represents the changing state of
 * the implementing object. In particular this implementation of
 * {@code Observable} is properly adapted to communicate information specific to
 * queue such as "added" or "removed" single element changes. For ordinary
 * {@code Observable}s without queue semantics implementations should seek one
 * of the other the form {@code PropertyChange}<i><b>Action</b></i>. But, if a
 * change is specific to a queue then implementations should seek to extend
 * {@code ObservableQueue} to keep {@code Observable} implementations as generic
 * and reusable as possible.
 *
 * <p>Implementations should use the access methods defined on {@link Iterable},
 * {@code Collection}, and {@code List} for all non-mutating access. For
 * mutating access implementations should use the access methods defined on
 * {@link MutableQueue} and override its
 * {@code replace(List)} and {@code replace(ObservableList)} methods
 * to describe whole queue replacement in the most efficient manner possible.
 * When a mutating method is invoked the implementation must call the
 * corresponding notification methods
 * {@link QueueListener#added(java.lang.Object)},
 * {@link QueueListener#replaced(java.util.List, java.util.List)}, or
 * {@link QueueListener#removed(java.lang.Object)}.
 *
 */
public interface ObservableQueue<Type> extends Iterable<Type>, Observable {

    /**
     * See {@code Collection#size()}.
     * @return number of elements in the queue
     */
    int size();

    /**
     * See {@code List#get(int)}.
     * @param index position counted from the head
     * @return element at {@code index}
     */
    Type get(int index);

    /**
     * Adds {@code listener} to the list of listeners. Duplicate additions
     * are accepted resulting in two or more invocations to the listener.
     * @param listener listener to add
     */
    void addQueueListener(QueueListener<? super Type> listener);

    /**
     * Removes {@code listener} from the list of listeners. Only a single
     * addition for a given listener is removed.
     * @param listener listener to remove
     */
    void removeQueueListener(QueueListener<? super Type> listener);

}
