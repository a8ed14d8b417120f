/*
 * Command that makes a new model from the current factory, renames it so its name is unique in the
 * current list, appends it, selects it and returns it. Subclasses can change how the model is made
 * by overriding create.
 */
package com.meldavex.rx.xmanager.bind.presentation;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.command.AbstractResultCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.factory.ModelFactory;
import com.meldavex.rx.xmanager.present.NameFactory;

public class BeanListNewCommand<Type extends AbstractIdentifiableModel>
    extends AbstractResultCommand<Type>
{
    private final Value<? extends ModelFactory<Type>> factory;
    private final Value<? extends MutableList<Type>> list;
    private final MutableValue<Type> selectedItem;

    public <FactoryType extends ModelFactory<Type>, ListType extends MutableList<Type>>
    BeanListNewCommand(Value<FactoryType> factory, Value<ListType> list,
                       MutableValue<Type> selectedItem, Value<Boolean> enabled)
    {
        // No selection is required here, because creating a model reads nothing from the current
        // selection; only the selection holder itself is written.
        super(Expression.and(enabled, Expression.isNotNull(factory), Expression.isNotNull(list)));
        this.factory = factory;
        this.list = list;
        this.selectedItem = selectedItem;
    }

    @Override
    protected Type executeImpl()
    {
        Type model = create();
        // Uses the plain unique-name rule rather than the copy rule used when cloning, and runs
        // before the add so the new model is not compared with itself.
        model.setName(NameFactory.uniqueNameFromBasename(list.getValue(), model.getName(), 0));
        list.getValue().add(model);
        selectedItem.setValue(model);
        return model;
    }

    /**
     * Exposes the current list to subclasses, for example to an overriding create.
     */
    protected ObservableList<Type> getList()
    {
        return list.getValue();
    }

    /**
     * Hook for subclasses; the default asks the factory's current value for a fresh model.
     */
    protected Type create()
    {
        return factory.getValue().create();
    }
}
