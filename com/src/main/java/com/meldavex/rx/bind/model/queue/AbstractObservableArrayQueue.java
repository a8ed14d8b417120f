package com.meldavex.rx.bind.model.queue;

import com.meldavex.rx.bind.model.list.ListAdapter;
import com.meldavex.rx.bind.model.list.ObservableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * <P>Implementation of {@link ObservableQueue} which uses an internal instance
 * of a {@link ArrayList}, with mutable access through the public methods.
 * The implementation delegates to the internal list for most of its
 * functionality and is therefor not thread-safe.
 * 
 * <P>Implementation notes:
 * <ul>
 * <li>{@link Iterator}s come directly from the internal list and must be
 * synchronized externally to the iterator by concurrent access.
 * <li>{@link #remove()} explicitly removes the head (element zero).
 * </ul>
 * 
 */
public abstract class AbstractObservableArrayQueue<Type> extends AbstractObservableQueue<Type> {

    /**
     * Replaced wholesale by replace; the previous list is never touched again, so the old-values
     * view given to listeners stays fixed.
     */
    private List<Type> list = new ArrayList<Type>();

    @Override
    public Type get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Iterator<Type> iterator() {
        return list.iterator();
    }

    /**
     * Calls {@link ArrayList#add(java.lang.Object)} then notifies
     * {@link QueueListener}s of newly added element.
     * @param type element to add at the tail
     * @return always {@code true}
     */
    public boolean add(Type type){
        list.add(type);
        // Fires after the add so listeners already see the element through size and get.
        fireAdded(type);
        return true;
    }

    public Type remove(){
        // An empty queue throws IndexOutOfBoundsException here and fires nothing.
        Type removed = list.remove(0);
        fireRemoved(removed);
        return removed;
    }

    /**
     * If the provided {@code elements} list is not equivalent to the internal
     * list then the internal list is replaced by a copy of {@code elements} and
     * {@link QueueListener}s are notified of the {@link QueueListener#replaced(java.util.List, java.util.List)}.
     * The list is considered equivalent if both lists have the same size and
     * {@link #equals(java.lang.Object, java.lang.Object)} returns true for each element.
     * @param elements new list of elements to use internally
     */
    public void replace(List<Type> elements) {
        // An equivalent list fires no event: replacing [a, b] with an equal [a, b] is silent,
        // while [b, a] fires replaced.
        if(!equals(list, elements)){
            List<Type> oldList = list;
            // Copied so later changes to elements do not reach this queue.
            list = new ArrayList<Type>(elements);
            fireReplaced(Collections.unmodifiableList(list), Collections.unmodifiableList(oldList));
        }
    }

    /**
     * Calls through to {@link #replace(java.util.List)} using {@link ListAdapter}.
     * @param elements new list of elements to use internally
     */
    public void replace(ObservableList<Type> elements){
        replace(ListAdapter.create(elements));
    }

}
