package com.meldavex.rx.bind.model.list;

/**
 * A list of objects that can be reordered.
 */
public interface OrderableList<Type> extends ObservableList<Type> {
	/**
     * Move an element in the list to another position. oldIndex and newIndex must be valid indexes in the
     * list.
     * @param oldIndex
     * @param newIndex
     */
    void move(int oldIndex, int newIndex);
}
