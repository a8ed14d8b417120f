package com.meldavex.rx.bind.model.list;

import com.meldavex.rx.bind.model.list.indirect.AbstractIndirectMutableList;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;

/**
 * An indirect MutableList.
 */
public final class IndirectMutableList<ElementType> extends AbstractIndirectMutableList<ElementType> {
    /**
     * Creates an indirect list with the initial list.
     *
     * @param list the initial list.
     */
    public static <ElementType, ListType extends MutableList<ElementType>> IndirectMutableList<ElementType> create(ListType list) {
        // Wraps the list in a new ValueHolder. Callers therefore have no handle to change which
        // list this one delegates to.
        return new IndirectMutableList<ElementType>(ValueHolder.create(list));
    }

    /**
     * Creates a list indirect to the list in the given value.
     *
     * @param listHolder the value holding the list this list will be indirect to.
     */
    public static <ElementType, ListType extends MutableList<ElementType>> IndirectMutableList<ElementType> create(Value<ListType> listHolder) {
        return new IndirectMutableList<ElementType>(listHolder);
    }

    /**
     * Private, and the class is final, so instances come only from the create methods.
     */
    private <ListType extends MutableList<ElementType>> IndirectMutableList(Value<ListType> listHolder) {
        super(listHolder);
    }
}
