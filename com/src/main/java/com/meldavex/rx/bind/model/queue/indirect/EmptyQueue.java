/*
 * Provides one shared queue that never has elements and refuses all changes, used in place of an
 * absent delegate queue.
 */
package com.meldavex.rx.bind.model.queue.indirect;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.queue.MutableQueue;
import com.meldavex.rx.bind.model.queue.QueueListener;

import java.util.AbstractList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Shared immutable {@link MutableQueue} without elements.
 */
public class EmptyQueue<Type> extends AbstractList<Type> implements MutableQueue<Type> {

    /**
     * A raw type lets one instance serve every element type. The unchecked cast in getInstance
     * cannot fail at use, since no element is ever stored or returned.
     */
    private static final EmptyQueue instance = new EmptyQueue();

    public static <Type> MutableQueue<Type> getInstance(){
        return instance;
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public Type get(int i) {
        throw new IndexOutOfBoundsException();
    }

    /**
     * The probe methods fail softly: offer reports false, and poll and peek return null. Element,
     * remove and both replace methods throw instead.
     */
    @Override
    public boolean offer(Type type) {
        return false;
    }

    @Override
    public Type poll() {
        return null;
    }

    @Override
    public Type element() {
        throw new NoSuchElementException();
    }

    @Override
    public Type peek() {
        return null;
    }

    @Override
    public Type remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void replace(List<Type> elements) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void replace(ObservableList<Type> elements) {
        throw new UnsupportedOperationException();
    }

    /**
     * Listeners are ignored because the contents never change, so no event would ever be fired.
     */
    @Override
    public void addQueueListener(QueueListener<? super Type> listener) {
        // do nothing
    }

    @Override
    public void removeQueueListener(QueueListener<? super Type> listener) {
        // do nothing
    }

}
