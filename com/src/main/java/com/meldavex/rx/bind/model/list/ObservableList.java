package com.meldavex.rx.bind.model.list;

import com.meldavex.rx.bind.model.bean.Observable;

/**
 * A read-only list. Specialized descendants of java.util.List's are OK because they will support everything except changing the values
 * of the List.
 *
 */
public interface ObservableList<Type> extends Iterable<Type>, Observable {

    /**
     * Returns true if this List is empty.
     *
     * @return true if this List is empty.
     */
    boolean isEmpty();

    /**
     * Returns the number of values in this List.
     *
     * @return number of values in this List.
     */
    int size();

    /**
     * Returns a given value in the list.
     *
     * @param index the 0-based index of the element within the list.
     * @return the value at that position in the List.
     */
    Type get(int index);

    /**
     * Returns the index of the first occurance of a value in this List.
     *
     * @param value the value to seek.
     * @return the index within this List of the found value, or -1 if not found.
     */
    int indexOf(Object value);

    /**
     * Returns true if this List contains a value.
     *
     * @param value the value to seek.
     * @return true if this List contains the given value, false otherwise.
     */
    boolean contains(Object value);

    /**
     * Adds a ListListener to this List.
     * @param listener the listener to add to the list of listeners.
     */
    void addListListener(ListListener<? super Type> listener);

    /**
     * Removes a ListListener from this List.
     * @param listener the listener to remove.
     */
    void removeListListener(ListListener<? super Type> listener);

}
