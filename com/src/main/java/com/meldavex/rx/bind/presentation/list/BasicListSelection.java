package com.meldavex.rx.bind.presentation.list;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;

/**
 * Basic implementation of {@link ListSelection}.
 *
 * @param <ElementType>     The type of the elements in the list.
 *
 * @see AbstractListSelection
 * @see ListSelection
 */

public final class BasicListSelection<ElementType> extends AbstractListSelection<ElementType> {

   /**
    * Constructs a selection list with the specified observable list of elements and no selection.
    *
    * @param list              An observable collection containing the list elements.
    *
    * @return                  The new list selection.
    */

   public static <ElementType, ListType extends ObservableList<ElementType>> BasicListSelection<ElementType> create(Value<ListType> list) {
      // A list held in a Value is turned into one ObservableList by IndirectObservableList.
      // Selection starts at -1 and is not enforced. This overload returns BasicListSelection,
      // while the ensureSelection overloads return ListSelection.
      return new BasicListSelection<ElementType>(IndirectObservableList.create(list), ValueHolder.create(-1),false);
   }

   /**
    * Constructs a selection list with the specified observable list of elements and no selection.
    * Causes the selection to always contain a non-null value if the list has non-null elements.
    * If there is no selection and the list becomes non-empty, an item will be selected.  If the
    * list is empty, then the selected element will always be null.
    *
    * @param list              An observable collection containing the list elements.
    * @param ensureSelection   If true, the selection will always contain a non-null value, unless the list is empty.
    *
    * @return                  The new list selection.
    */

   public static <ElementType, ListType extends ObservableList<ElementType>>ListSelection<ElementType> create(Value<ListType> list, boolean ensureSelection) {
      // Selection starts at -1. With ensureSelection and a non-empty list, the constructor selects
      // index 0 at once.
      return new BasicListSelection<ElementType>(IndirectObservableList.create(list), ValueHolder.create(-1), ensureSelection);
   }

   /**
    * Constructs a selection list with the specified observable list of elements and an external selection index.
    *
    * @param list              An observable collection containing the list elements.
    * @param selectedIndex     A mutable observable value containing the selected row. This allows the selection
    *                          to be controlled by the application. A value of -1 indicates no selection.
    * @param ensureSelection   If true, the selection will always contain a non-null value, unless
    *                          the list is empty.
    *
    * @return                  The new list selection.
    */

   public static <ElementType, ListType extends ObservableList<ElementType>>ListSelection<ElementType> create(Value<ListType> list, MutableValue<Integer> selectedIndex, boolean ensureSelection) {
      // The caller's index value is shared, not copied. With ensureSelection and a non-empty list,
      // an index of -1 in it is overwritten with 0 during construction.
      return new BasicListSelection<ElementType>(IndirectObservableList.create(list), selectedIndex, ensureSelection);
   }

   /**
    * Constructs a selection list with the specified observable list of elements and no selection.
    *
    * @param list              An observable collection containing the list elements.
    *
    * @return                  The new list selection.
    */

   public static <ElementType>BasicListSelection<ElementType> create(ObservableList<ElementType> list) {
      // This overload wraps nothing: the given list is observed directly, with no selection and
      // none enforced.
      return new BasicListSelection<ElementType>(list, ValueHolder.create(-1), false);
   }

   /**
    * Constructs a selection list with the specified observable list of elements and no selection.
    * Causes the selection to always contain a non-null value if the list has non-null elements.
    * If there is no selection and the list becomes non-empty, an item will be selected.  If the
    * list is empty, then the selected element will always be null.
    *
    * @param list              An observable collection containing the list elements.
    * @param ensureSelection   If true, the selection will always contain a non-null value, unless the list is empty.
    */

   public static <ElementType>ListSelection<ElementType> create(ObservableList<ElementType> list, boolean ensureSelection) {
      return new BasicListSelection<ElementType>(list, ValueHolder.create(-1), ensureSelection);
   }

   /**
    * The constructor is private and the class final, so instances come only from the create
    * methods.
    */
   private <ListType extends ObservableList<ElementType>>BasicListSelection(ListType list, MutableValue<Integer> selectedIndex, boolean ensureSelection) {
      super(list, selectedIndex, ensureSelection);
   }

}
