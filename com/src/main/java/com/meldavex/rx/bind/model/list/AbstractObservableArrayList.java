package com.meldavex.rx.bind.model.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An ObservableList which is implemented using an java.util.ArrayList.
 *
 */
public abstract class AbstractObservableArrayList<Type> extends AbstractObservableList<Type> {

    /**
     * {@inheritDoc}
     */
    public Type get(int index) {
        return list.get(index);
    }

    /**
     * {@inheritDoc}
     */
    public int size() {
        return list.size();
    }

    /**
     * {@inheritDoc}
     */
    public Iterator<Type> iterator() {
        return list.iterator();
    }

    /**
     * Not final: set(List) swaps in a new ArrayList instead of changing the old one.
     */
    private List<Type> list;

    /**
     * Creates this as a java.util.ArrayList.
     */
    public AbstractObservableArrayList() {
        list = new ArrayList<Type>();
    }

    /**
     * Adds an element to this List.
     *
     * @param element the element to add.
     * @return true (as per the Collection interface).
     */
    protected boolean add(Type element) {
        // Inserting at size() makes an append fire added(size-before, element).
        add(size(), element);
        return true;
    }

    /**
     * Insert an element into the List at the given position.
     *
     * @param index the position to insert at.
     * @param element the element to insert.
     */
    protected void add(int index, Type element) {
        list.add(index, element);
        fireAdded(index, element);
    }

    /**
     * Moves a value within the List to a different position.
     *
     * @param oldIndex the position of the value before the move.
     * @param newIndex the position of the value after the move.
     */
    protected void move(int oldIndex, int newIndex) {
        // newIndex refers to the list after the element was taken out. For example, move(0, 2) on
        // [a, b, c] gives [b, c, a] and fires only one moved event, with no add or remove.
        Type element = list.remove(oldIndex);
        list.add(newIndex, element);
        fireMoved(oldIndex, newIndex);
    }

    /**
     * Removes the first occurance of a given value.
     *
     * @param element the element to remove.
     * @return true if the List changed, false otherwise.
     */
    protected boolean remove(Type element) {
        // Equality comes from ArrayList.indexOf. A value that is not found returns false and fires
        // no event.
        int index = list.indexOf(element);
        if (index != -1) {
            remove(index);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes the element at the given position.
     *
     * @param index the position to remove at.
     * @return the removed elemented.
     */
    protected Type remove(int index) {
        // The event carries the index the element had before it was removed.
        Type removedElement = list.remove(index);
        fireRemoved(index, removedElement);
        return removedElement;
    }

    /**
     * Empties the List.
     */
    protected void clear() {
        set(Collections.<Type>emptyList());
    }

    /**
     * Replaces the element at a given position.
     *
     * @param index the index of the element to replace.
     * @param element the new element.
     * @return the previous element.
     */
    protected Type set(int index, Type element) {
        Type previousElement = list.set(index, element);
        fireReplaced(index, element, previousElement);
        return previousElement;
    }

    /**
     * Replaces all elements in the List
     *
     * @param elements the new elements.
     */
    protected void set(List<Type> elements) {
        // The elements are copied, so later changes to the caller's list do not reach this one.
        // Listeners get one batch event with read-only views of the new and old lists, even when
        // the contents are equal.
        List<Type> oldList = list;
        list = new ArrayList<Type>(elements);
        fireReplaced(Collections.unmodifiableList(list), Collections.unmodifiableList(oldList));
    }
}
