package com.meldavex.rx.bind.model.queue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>
 * Abstract implementation of {@link ObservableQueue} which supports any
 * backing implementation of {@code Queue} and it's mutation. This is a
 * convenience for implementations which do not provide change notifications;
 * for example a third party implementation of {@code Queue} in a library.
 * </P>
 * 
 */
public abstract class AbstractObservableQueue<Type> implements ObservableQueue<Type> {

    /**
     * Copy-on-write so a listener may add or remove listeners, including itself, during a fire
     * without disturbing the loop in progress.
     */
    private final List<QueueListener<? super Type>> listenerList = new CopyOnWriteArrayList<QueueListener<? super Type>>();

    @Override
    public final void addQueueListener(QueueListener<? super Type> listener) {
        listenerList.add(listener);
    }

    @Override
    public final void removeQueueListener(QueueListener<? super Type> listener) {
        listenerList.remove(listener);
    }

    /**
     * Notifies all registered listeners of element's added.
     *
     * @param newValue added element
     */
    protected void fireAdded(Type newValue) {
        // Listeners run in registration order; one registered twice is called twice.
        for (QueueListener listener : listenerList) {
            listener.added(newValue);
        }
    }

    /**
     * Notifies all registered listeners of element's replaced.
     *
     * @param newValues new list of values
     * @param oldValues old list of values
     */
    protected void fireReplaced(List<Type> newValues, List<Type> oldValues) {
        for (QueueListener listener : listenerList) {
            listener.replaced(newValues, oldValues);
        }
    }

    /**
     * Notifies all registered listeners of element's removed.
     *
     * @param oldValue removed element
     */
    protected void fireRemoved(Type oldValue) {
        for (QueueListener listener : listenerList) {
            listener.removed(oldValue);
        }
    }

    /**
     * Equivalence used by replace: same size and pairwise element equality in order, so [a, b] and
     * [b, a] differ.
     */
    protected boolean equals(List<Type> list1, List<Type> list2) {
        if (list1.size() != list2.size()) {
            return false;
        }
        for (int i = 0; i < list1.size(); i++) {
            if (!equals(list1.get(i), list2.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Subclasses may override to use a different element equivalence.
     */
    protected boolean equals(Type element1, Type element2) {
        return element1.equals(element2);
    }
}
