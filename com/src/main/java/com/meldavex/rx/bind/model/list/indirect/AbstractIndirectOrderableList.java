package com.meldavex.rx.bind.model.list.indirect;

import com.meldavex.rx.bind.model.list.OrderableList;
import com.meldavex.rx.bind.presentation.value.Value;

/**
 * A {@link com.meldavex.rx.bind.model.list.ObservableList} that delegates to the list value of a
 * {@link com.meldavex.rx.bind.presentation.value.Value}. This is mostly useful if you want to expose the same
 * list externally and internally, but internally you additionally want to swap out the list.  You can do this by
 * having the list nested in a {@link com.meldavex.rx.bind.presentation.value.ValueHolder}.
 *
 * @param <ElementType>
 *     The type of element in the list.
 */
public class AbstractIndirectOrderableList<ElementType> extends AbstractIndirectObservableList<ElementType>
    implements OrderableList<ElementType> {

    public <ListType extends OrderableList<ElementType>> AbstractIndirectOrderableList(
        Value<ListType> listHolder) {

        super(listHolder);
    }

    /** {@inheritDoc} */
    @Override
    protected OrderableList<ElementType> getList() {
        // The held list is an OrderableList by the constructor bound, or EmptyList when the holder
        // holds null.
        return (OrderableList<ElementType>) super.getList();
    }

    /** {@inheritDoc} */
    @Override
    public void move(int oldIndex, int newIndex) {
        // When the holder holds null this reaches EmptyList, which throws
        // IndexOutOfBoundsException for any indices.
        getList().move(oldIndex, newIndex);
    }
}
