package com.meldavex.rx.bind.model.queue;

import com.meldavex.rx.bind.model.ImmutableIterator;
import com.meldavex.rx.bind.model.list.ListAdapter;
import com.meldavex.rx.bind.model.list.ObservableList;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <P>Implementation of {@link ObservableQueue} which uses an internal instance
 * of a {@link List}. This class is not thread-safe.
 * 
 * <P>Implementation notes:
 * <ul>
 * <li>{@link Iterator}s are generally immutable but must be synchronized
 * externally to the iterator by concurrent access.
 * <li>{@link #remove()}, {@link #peek()}, and {@link #element()} all explicitly
 * operate on the head (element zero).
 * </ul>
 * 
 */
public class MutableArrayQueue<Type> extends AbstractQueue<Type> implements MutableQueue<Type> {

    /**
     * Swapped out by replace rather than cleared, so the list handed to listeners as old values is
     * not changed afterwards.
     */
    private List<Type> list;

    public MutableArrayQueue() {
        list = new ArrayList<Type>();
    }

    public MutableArrayQueue(int initialCapacity) {
        list = new ArrayList<Type>(initialCapacity);
    }

    public MutableArrayQueue(Collection<? extends Type> collection) {
        list = new ArrayList<Type>(collection);
    }

    @Override
    public Type get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public boolean remove(Object o) {
        // Removal is only from the head, through poll or remove(), so each removal fires removed
        // for a known element.
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        // Clearing fires one replaced event instead of one removed per element; an already empty
        // queue fires nothing.
        replace(Collections.<Type>emptyList());
    }

    @Override
    public Iterator<Type> iterator() {
        // A replace swaps in a new list, so an iterator taken earlier keeps walking the old
        // contents.
        return new ImmutableIterator<Type>(list.iterator());
    }

    @Override
    public boolean offer(Type type){
        // Never refuses, so the AbstractQueue add and addAll built on offer always succeed, firing
        // added once per element.
        list.add(type);
        fireAdded(type);
        return true;
    }

    @Override
    public Type poll(){
        Type removed;
        // An empty queue returns null and fires nothing; AbstractQueue.remove() turns that null
        // into NoSuchElementException.
        if(!list.isEmpty()) {
            removed = list.remove(0);
            fireRemoved(removed);
        }else{
            removed = null;
        }
        return removed;
    }

    @Override
    public Type peek() {
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public void replace(List<Type> elements) {
        if(!equals(list, elements)){
            List<Type> oldList = list;
            list = new ArrayList<Type>(elements);
            fireReplaced(Collections.unmodifiableList(list), Collections.unmodifiableList(oldList));
        }
    }

    @Override
    public void replace(ObservableList<Type> elements){
        replace(ListAdapter.create(elements));
    }
    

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
     * Walks with iterators so any Collection works; sizes are checked first, so iterator2 cannot
     * run out before iterator1.
     */
    protected boolean equals(Collection<Type> collection1, Collection<Type> collection2) {
        if (collection1.size() != collection2.size()) {
            return false;
        }
        Iterator<Type> iterator1 = collection1.iterator();
        Iterator<Type> iterator2 = collection2.iterator();
        while(iterator1.hasNext()){
            if(!equals(iterator1.next(), iterator2.next())){
                return false;
            }
        }
        return true;
    }

    protected boolean equals(Type element1, Type element2) {
        return element1.equals(element2);
    }

}
