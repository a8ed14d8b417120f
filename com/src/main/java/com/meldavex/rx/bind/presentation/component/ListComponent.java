/*
 * Builds a list component from a list selection. The factory methods unpack the selection into its
 * list, its selected element and its selected index, and the constructor passes them to the
 * abstract list base together with an optional enabled value. The one-argument factory passes null
 * for enabled.
 */
package com.meldavex.rx.bind.presentation.component;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.value.ImmutableValue;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;

import org.jetbrains.annotations.Nullable;

public class ListComponent<ElementType>
    extends AbstractListComponent<ElementType>
{
    public static <ElementType> ListComponent<ElementType> create( ListSelection<ElementType> listSelection )
    {
        return new ListComponent<ElementType>( listSelection.getList(), listSelection.getSelectedElement(), listSelection.getSelectedIndex(), null );
    }

    public static <ElementType> ListComponent<ElementType> create( ListSelection<ElementType> listSelection, @Nullable Value<Boolean> enabled )
    {
        return new ListComponent<ElementType>( listSelection.getList(), listSelection.getSelectedElement(), listSelection.getSelectedIndex(), enabled );
    }

    protected <ListType extends ObservableList<ElementType>> ListComponent
        (     ListType                 list
        ,     MutableValue<ElementType> selectedElement
        ,     MutableValue<Integer>     selectedIndex
        , @Nullable Value<Boolean>      enabled
        )
    {
        // The list is wrapped in an ImmutableValue, so the component is tied to this one list
        // object. The selected element and selected index are passed on as the selection's own
        // mutable values, so the component and the selection share one selection state.
        super( ImmutableValue.create( list ), selectedElement, selectedIndex, enabled );
    }
}
