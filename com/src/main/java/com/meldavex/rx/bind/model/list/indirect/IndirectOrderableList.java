package com.meldavex.rx.bind.model.list.indirect;

import com.meldavex.rx.bind.model.list.OrderableList;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;

/**
 * A {@link com.meldavex.rx.bind.model.list.ObservableList} that delegates to the list value of a
 * {@link com.meldavex.rx.bind.presentation.value.Value}. This is mostly useful if you want to expose the same
 * list externally and internally, but internally you additionally want to swap out the list.  You can do this by
 * having the list nested in a {@link com.meldavex.rx.bind.presentation.value.ValueHolder}.
 *
 * @param <ElementType>
 *     The type of element in the list.
 */
public final class IndirectOrderableList<ElementType> extends AbstractIndirectOrderableList<ElementType> {

    /**
         * Creates an orderable list that delegates to the given list.
         *
         * @param list
         *     The delegate list.
         * @param <ElementType>
         *     The type of element in the list.
         * @param <ListType>
         *     The type of list.
         *
         * @return An orderable list that delegates to the given list.
         */
    public static <ElementType, ListType extends OrderableList<ElementType>> IndirectOrderableList<ElementType>
    create(ListType list) {
        // The holder is created here and never handed out, so the delegate can never be swapped;
        // moves still pass through to the given list.
        return new IndirectOrderableList<ElementType>(ValueHolder.create(list));
    }

    /**
     * Creates an orderable list that delegates to the list held by the given value.
     *
     * @param listHolder
     *     A value holder containing the delegate list. The value can change at
     *     any time and may be null.
     * @param <ElementType>
     *     The type of element in the list.
     * @param <ListType>
     *     The type of list.
     *
     * @return An orderable list that delegates to the held list.
     */
    public static <ElementType, ListType extends OrderableList<ElementType>> IndirectOrderableList<ElementType>
    create(Value<ListType> listHolder) {
        // The holder may hold null or change at any time; a null value reads as an empty list, on
        // which a move throws IndexOutOfBoundsException.
        return new IndirectOrderableList<ElementType>(listHolder);
    }

    /**
     * Private so that instances come only from the factories, which fix the holder's type bound.
     */
    private <ListType extends OrderableList<ElementType>> IndirectOrderableList(Value<ListType> listHolder) {
        super(listHolder);
    }
}
