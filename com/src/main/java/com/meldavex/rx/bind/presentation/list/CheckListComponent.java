package com.meldavex.rx.bind.presentation.list;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.component.AbstractListComponent;
import com.meldavex.rx.bind.presentation.value.ImmutableValue;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;

import org.jetbrains.annotations.Nullable;

/**
 * Presentation component representing a list where individual elements
 * maintain a checked state.</p>
 *
 * @param <ElementType>  The type of element in the list.
 */

public class CheckListComponent<ElementType> extends AbstractListComponent<CheckListElement<ElementType>> {

   /**
    * Constructs a view control based on the specified list selection.
    *
    * @param listSelection  The underlying list model.
    *
    * @return               The new view control.
    */

   public static <ElementType>CheckListComponent<ElementType> create(ListSelection<CheckListElement<ElementType>> listSelection) {
      // null is passed for enabled, so no enabled binding is supplied.
      return new CheckListComponent<ElementType>(listSelection.getList(), listSelection.getSelectedElement(), listSelection.getSelectedIndex(), null);
   }

   /**
    * Constructs a view control based on the specified list selection.
    *
    * @param listSelection     The underlying list model.
    * @param enabled           Boolean {@link Value} controlling if the view control is interactable.
    *
    * @return                  The new view control.
    */

   public static <ElementType>CheckListComponent<ElementType> create(ListSelection<CheckListElement<ElementType>> listSelection, @Nullable Value<Boolean> enabled) {
      // The list, element and index all come from one selection, which keeps the element and index
      // consistent with each other and with the list.
      return new CheckListComponent<ElementType>(listSelection.getList(), listSelection.getSelectedElement(), listSelection.getSelectedIndex(), enabled);
   }

   /**
    * Constructs a view control based on the specified list selection and enabled binding.
    *
    * @param list             The list containing the contents of the list.
    * @param selectedElement  A mutable value containing the currently-selected element, or null if the selected element isn't contained in the list.
    * @param selectedIndex    A mutable value containing the currently-selected value index, or -1 if the selected value isn't contained in the list.
    * @param enabled          Boolean {@link Value} controlling if the view control is interactable.
    */

   protected CheckListComponent(ObservableList<CheckListElement<ElementType>> list, MutableValue<CheckListElement<ElementType>> selectedElement, MutableValue<Integer> selectedIndex, Value<Boolean> enabled) {
      // The superclass takes a Value holding a list. Here the list instance is fixed, while its
      // contents remain observable through the list itself.
      super(ImmutableValue.create(list), selectedElement, selectedIndex, enabled);
   }

}
