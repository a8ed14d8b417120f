package com.meldavex.rx.bind.model.list;

import java.util.List;

/**
 * A mutable specialization of {@link com.meldavex.rx.bind.model.list.OrderableList}, that supports replacing all values in the list.
 *
 */
public interface MutableList<Type> extends OrderableList<Type>, List<Type> {

    /**
     * Replaces all elements in the List.
     *
     * @param values the new elements.
     */
    void set(List<Type> values);

    /**
     * Replaces all elements in the List.
     *
     * @param elementList the new elements.
     */
    void set(ObservableList<Type> elementList);
}
