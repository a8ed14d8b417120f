/*
 * Command that flips the deleted flag of the selected model and moves the selected index to a
 * neighbouring row first. It is enabled only while the enabled flag is true, an item is selected
 * and that item's READONLY property is not true. Running it twice on the same item restores the
 * flag.
 */
package com.meldavex.rx.xmanager.bind.presentation;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;

/** Toggles the deleted state of the currently selected item, and adjusts the selectedIndex value to keep it in bounds. */
public class BeanListTrashCommand<Type extends AbstractIdentifiableModel>
    extends AbstractVoidCommand
{
    /** Used to disambiguate the type of ListType. */
    public static <Type extends AbstractIdentifiableModel, ListType extends ObservableList<Type>> BeanListTrashCommand<Type>
    create(Value<ListType> listValue, Bean<Type> selectedItem, MutableValue<Integer> selectedIndex, Value<Boolean> enabled)
    {
        return new BeanListTrashCommand<Type>(listValue, selectedItem, selectedIndex, enabled);
    }

    private final Value<? extends ObservableList<? extends AbstractIdentifiableModel>> listValue;
    private final MutableValue<Integer> selectedIndex;
    private final Bean<Type> selectedItem;

    protected <ListType extends ObservableList<Type>>
    BeanListTrashCommand(Value<ListType> listValue, Bean<Type> selectedItem,
                         MutableValue<Integer> selectedIndex, Value<Boolean> enabled)
    {
        // The READONLY property is read through the bean so enablement follows changes to that
        // flag on whichever item is selected.
        super(Expression.and(enabled, Expression.isNotNull(selectedItem),
                Expression.not(selectedItem.getProperty(AbstractIdentifiableModel.READONLY))));
        this.listValue = listValue;
        this.selectedIndex = selectedIndex;
        this.selectedItem = selectedItem;
    }

    @Override
    public void executeImpl()
    {
        ObservableList<? extends AbstractIdentifiableModel> list = listValue.getValue();
        Type value = selectedItem.getValue();
        // The selected index must hold a value here, because it is unboxed to an int.
        int index = selectedIndex.getValue();
        // Moves to the next row when one exists, else the previous: size 5, index 2 gives 3; size
        // 5, index 4 gives 3; size 1, index 0 gives -1. This runs before the flag flips.
        selectedIndex.setValue((list.size() - 1) > index ? index + 1 : index - 1);
        value.setDeleted(!value.isDeleted());
    }
}
