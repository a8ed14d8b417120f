package com.meldavex.rx.bind.model.list;

import java.util.EventListener;
import java.util.List;

/**
 * An EventListener for {@link com.meldavex.rx.bind.model.list.ObservableList}. To add a ListListener to a List, use the List's {@link com.meldavex.rx.bind.model.list.ObservableList#addListListener}.
 *
 */
public interface ListListener<Type> extends EventListener {

    /**
     * Invoked after a value is added to the List (typically by an insertion, but also by modifying the list, like what set(List) does.)
     * As described by the List interface, adding values results in shifting the position of following values.
     *
     * @param index the position of the added value.
     * @param value the value that was added.
     */
    void added(int index, Type value);

    /**
     * Invoked after a value is added to the List as a result of a replacing operation, for example setting the List to a different set of
     * values. As described by the List interface, replacing has no effect on the positions of other elements in the List.
     *
     * @param index the position of the added value.
     * @param newValue the value that was added.
     * @param oldValue the value that was removed.
     */
    void replaced(int index, Type newValue, Type oldValue);

    /**
     * Invoked after a batch of values was added to the List.
     * @param newValues the new values.
     * @param oldValues the removed values.
     */
    void replaced(List<Type> newValues, List<Type> oldValues);

    /**
     * Invoked when a value is moved within the List. The value should have started at oldIndex and ended at newIndex. There are no add or
     * remove events for the same transaction.
     *
     * @param oldIndex the position of the value before the move.
     * @param newIndex the position of the value after the move.
     */
    void moved(int oldIndex, int newIndex);

    /**
     * Invoked after a value is removed from the List (typically by an removal, but also by modifying the list, like what set(List) does.)
     * As described by the List interface, removing values results in shifting the position of following values.
     *
     * @param index the position of the removed value. Refers to the List before the value was removed.
     * @param oldValue the value that was removed.
     */
    void removed(int index, Type oldValue);

}
