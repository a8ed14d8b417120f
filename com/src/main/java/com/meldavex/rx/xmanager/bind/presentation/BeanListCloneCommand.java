/*
 * Command that clones the selected model with the current factory, gives the copy a name unique
 * within the current list, appends it, selects it and returns it. It is enabled only while the
 * enabled flag is true and the factory, list and selected item all hold non-null values, which
 * executeImpl relies on.
 */
package com.meldavex.rx.xmanager.bind.presentation;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.presentation.command.AbstractResultCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.factory.ModelFactory;
import com.meldavex.rx.xmanager.present.NameFactory;

/** Creates a copy of the currently selected item based on the provided factory, adds it to the list, and selects it. */
public class BeanListCloneCommand<Type extends AbstractIdentifiableModel>
    extends AbstractResultCommand<Type>
{
    private final Value<? extends ModelFactory<Type>> factory;
    private final Value<? extends MutableList<Type>> list;
    private final MutableValue<Type> selectedItem;

    public <FactoryType extends ModelFactory<Type>, ListType extends MutableList<Type>>
    BeanListCloneCommand(Value<FactoryType> factory, Value<ListType> list,
                         MutableValue<Type> selectedItem, Value<Boolean> enabled)
    {
        // Each condition guards a getValue call in executeImpl: the factory and list are
        // dereferenced and the selected item is the clone source.
        super(Expression.and(enabled, Expression.isNotNull(factory), Expression.isNotNull(list),
                Expression.isNotNull(selectedItem)));
        this.factory = factory;
        this.list = list;
        this.selectedItem = selectedItem;
    }

    @Override
    public Type executeImpl()
    {
        Type clone = factory.getValue().clone(selectedItem.getValue());
        // The name is made unique before the clone is added, so the clone itself is not yet in the
        // list when names are compared.
        clone.setName(NameFactory.uniqueCopyNameFromBasename(list.getValue(), clone.getName(), 0));
        list.getValue().add(clone);
        // Selecting after the add means the selection always points at an element already in the
        // list.
        selectedItem.setValue(clone);
        return clone;
    }
}
