package com.meldavex.rx.bind.presentation.list;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.list.AbstractObservableList;
import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.WeakListListener;
import com.meldavex.rx.bind.presentation.value.AbstractValueHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.ValueHolder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract implementation of {@link ListSelection}.
 *
 * @param <ElementType>     The type of the elements in the list.
 *
 * @see BasicListSelection
 * @see ListSelection
 */

public abstract class AbstractListSelection<ElementType> extends AbstractValueHolder<ElementType> implements ListSelection<ElementType> {

   private final ObservableList<ElementType> list;
   private final ListProxy listProxy;
   private final ListListener<ElementType> listListener = new MyListListener();

   private final MutableValue<Integer> selectedIndex;
   private final boolean ensureSelection;

   private final PropertyChangeListener selectedElementChangeListener = new SelectedElementChangeListener();
   private final PropertyChangeListener selectedIndexChangeListener = new SelectedIndexChangeListener();

   /**
    * Constructs a selection list with the specified observable list of elements and no selection.
    *
    * @param list              An observable collection containing the list elements.
    */

   protected <ListType extends ObservableList<ElementType>> AbstractListSelection(ListType list) {
      // An index of -1 means no selection.
      this(list, ValueHolder.create(-1), false);
   }

   /**
    * Constructs a selection list with the specified observable list of elements and selected index.
    *
    * @param list              An observable collection containing the list elements.
    * @param selectedIndex     A mutable observable value containing the selected index.  This allows
    *                          the selection to be controlled by the application
    * @param ensureSelection   Causes the selection to always contain a non-null selection.  If there is no
    *                          selection and the list becomes non-empty, an item will be selected.  If the
    *                          list is empty, then the selected element will always be null.
    */

   protected <ListType extends ObservableList<ElementType>> AbstractListSelection(ListType list, MutableValue<Integer> selectedIndex, boolean ensureSelection) {
      // The selected element starts as null; the constructor sets it from the index below.
      super(null);

      this.selectedIndex = selectedIndex;
      listProxy = new ListProxy();
      this.ensureSelection = ensureSelection;

      this.list = list;
      WeakListListener.add(list, listListener);
      // Listening to this object's own value lets a change to the selected element update the
      // index.
      WeakPropertyChangeListener.add(this, selectedElementChangeListener);
      WeakPropertyChangeListener.add(selectedIndex, selectedIndexChangeListener);

      // The index listener only sees later changes. An existing index is therefore pushed to the
      // element here, and -1 becomes 0 when a selection is required.
      if (list.size() > 0) {
         if (selectedIndex.getValue() != -1) selectedIndexChanged(-1,selectedIndex.getValue());
         else if (ensureSelection) selectedIndex.setValue(0);
      }
   }

   /*-------------------------------------------------------------------------------------*\
   | ListSelection Implementation
   \*_____________________________________________________________________________________*/

   /**
    * Gets the observable collection containing the list elements.
    *
    * @return An observable collection of the elements of the list.
    */

   public ObservableList<ElementType> getList() { return listProxy; }

   /**
    * Gets the observable mutable index value for the selected row.
    *
    * @return An observable mutable index of the selected row.  A value of -1 indicates no selection.
    */

   public MutableValue<Integer> getSelectedIndex() { return selectedIndex; }

   /**
    * Gets the observable mutable value of the selected element.
    *
    * @return An observable mutable value wrapping the selected element.  When read back, a null value
    *         represents no selection.
    */

   public MutableValue<ElementType> getSelectedElement() { return this; }

   /*-------------------------------------------------------------------------------------*\
   | ListSelection Implementation
   \*_____________________________________________________________________________________*/

   /**
    * Returns true if the list has a selection.
    *
    * @return If true, the list has a selected element.
    */

   public boolean hasSelection() { return selectedIndex.getValue() != -1; }

   /**
    * Returns the currently-selected element.
    *
    * @return The currently-selected element.  If there is no selection, null is returned.
    *         If there is a null-valued element selected, this method will return null.
    *         Use {@link #hasSelection()} to determine if there is a selected list element.
    */

   public ElementType getSelection() { return getValue(); }

   /**
    * Clears the current selection.
    */

   public void clearSelection() {
      selectedIndex.setValue(-1);
   }

   /*-------------------------------------------------------------------------------------*\
   | Event Processing
   \*_____________________________________________________________________________________*/

   protected void added(int index, ElementType elementAdded) {
      // The index is read before proxy listeners run, so adjustments use the position as it was
      // before the insert.
      int currentIndex = selectedIndex.getValue();

      listProxy.fireAdded(index, elementAdded);

      // An insert at or before the selection shifts it right: selection 2 with an insert at 1
      // becomes 3. When there is no selection (-1), this never matches.
      if (index <= currentIndex) selectedIndex.setValue(currentIndex + 1);
      // With ensureSelection, an insert into a list with no selection selects the inserted
      // element.
      if (ensureSelection && selectedIndex.getValue() == -1) selectedIndex.setValue(index);
   }

   protected void replaced(int index, ElementType elementAdded, ElementType elementRemoved) {
      listProxy.fireReplaced(index, elementAdded, elementRemoved);

      int currentIndex = selectedIndex.getValue();
      // The index stays the same, but setting the element maps back through indexOf. If an equal
      // element appears earlier in the list, the index moves to it.
      if (index == currentIndex) setValue(elementAdded);
   }

   protected void replaced(List<ElementType> elementsAdded, List<ElementType> elementsRemoved) {
      listProxy.fireReplaced(elementsAdded, elementsRemoved);

      // A bulk replace drops the old selection. It selects the first element when a selection is
      // required and the list is non-empty, and otherwise clears the element.
      if (ensureSelection && elementsAdded.size() > 0) selectedIndex.setValue(0);
      else setValue(null);
   }

   protected void moved(int oldIndex, int newIndex) {
      listProxy.fireMoved(oldIndex, newIndex);

      int currentIndex = selectedIndex.getValue();
      // The moved element keeps its selection. Elements between the two positions shift toward
      // oldIndex. With selection 3, a move from 1 to 5 gives 2, and a move from 5 to 1 gives 4.
      if (oldIndex == currentIndex) selectedIndex.setValue(newIndex);
      else if (oldIndex <= currentIndex && currentIndex <= newIndex) selectedIndex.setValue(currentIndex - 1);
      else if (oldIndex >= currentIndex && currentIndex >= newIndex) selectedIndex.setValue(currentIndex + 1);
   }

   protected void removed(int index, ElementType elementRemoved) {
      // As in added, the index is read before proxy listeners run.
      int currentIndex = selectedIndex.getValue();
      listProxy.fireRemoved(index, elementRemoved);

      // A removal before the selection shifts it left.
      if (index < currentIndex) selectedIndex.setValue(currentIndex - 1);
      else if (index == currentIndex) {
         if (ensureSelection) {
            // The same position now holds the next element, or the new last one if the last was
            // removed. For example, removing index 2 of 3 selects index 1. An empty list gives -1
            // and a null element.
            int newSelectedIndex = Math.min(currentIndex, list.size() - 1);
            setValue(newSelectedIndex == -1 ? null : list.get(newSelectedIndex));
         }
         else selectedIndex.setValue(-1);
      }
   }

   /**
    * Setting the index fires an element change, and setting the element fires an index change.
    * This flag stops that echo from running back into the handler that started it.
    */
   private boolean ignoreEvents = false;

   protected void selectedElementChanged(ElementType oldElement, ElementType newElement) {
      if (!ignoreEvents) {
         ignoreEvents = true;
         try {
            // indexOf finds the first equal element and gives -1 when the element is not in the
            // list, which clears the selection.
            int newIndex = newElement == null ? -1 : list.indexOf(newElement);
            selectedIndex.setValue(newIndex);
         }
         finally {
            ignoreEvents = false;
         }
      }
   }

   protected void selectedIndexChanged(int oldIndex, int newIndex) {
      if (!ignoreEvents) {
         ignoreEvents = true;
         try {
            // newIndex must be -1 or a valid index into the list.
            ElementType newElement = (newIndex != -1) ? list.get(newIndex) : null;
            setValue(newElement);
         }
         finally {
            ignoreEvents = false;
         }
      }
   }

   /*-------------------------------------------------------------------------------------*\
   | Listener Implementations
   \*_____________________________________________________________________________________*/

   private class MyListListener implements ListListener<ElementType> {

      public void added(int index, ElementType elementAdded) { AbstractListSelection.this.added(index, elementAdded); }

      public void replaced(int index, ElementType elementAdded, ElementType elementRemoved) { AbstractListSelection.this.replaced(index, elementAdded, elementRemoved); }

      public void replaced(List<ElementType> elementsAdded, List<ElementType> elementsRemoved) { AbstractListSelection.this.replaced(elementsAdded, elementsRemoved); }

      public void moved(int oldIndex, int newIndex) { AbstractListSelection.this.moved(oldIndex, newIndex); }

      public void removed(int index, ElementType elementRemoved) { AbstractListSelection.this.removed(index, elementRemoved); }

   }

   private class SelectedElementChangeListener implements PropertyChangeListener {
      public void propertyChange(PropertyChangeEvent evt) {
         ElementType oldElement = (ElementType)evt.getOldValue();
         ElementType newElement = (ElementType)evt.getNewValue();
         selectedElementChanged(oldElement, newElement);
      }
   }

   private class SelectedIndexChangeListener implements PropertyChangeListener {
      public void propertyChange(PropertyChangeEvent evt) {
         // A null index is treated as -1, no selection.
         int oldIndex = evt.getOldValue() != null ? (Integer)evt.getOldValue() : -1;
         int newIndex = evt.getNewValue() != null ? (Integer)evt.getNewValue() : -1;
         selectedIndexChanged(oldIndex, newIndex);
      }
   }

   /*-------------------------------------------------------------------------------------*\
   | List Wrapper
   \*_____________________________________________________________________________________*/

   protected class ListProxy extends AbstractObservableList<ElementType> {

      /**
       * This is a read-only view of the list. Its events are fired by the enclosing class, before
       * the selection is adjusted for added, removed and moved.
       */
      public int size() { return list.size(); }

      public ElementType get(int i) { return list.get(i); }

      @Override
      public int indexOf(Object value) { return list.indexOf(value); }

      @Override
      public boolean contains(Object value) { return list.contains(value); }

      @Override
      public Iterator<ElementType> iterator() { return list.iterator(); }

      /**
       * These overrides let the enclosing class call the protected fire methods, which it could
       * not reach from another package.
       */
      @Override
      protected void fireAdded(int i, ElementType value) { super.fireAdded(i, value); }

      @Override
      protected void fireReplaced(int i, ElementType newValue, ElementType oldValue) { super.fireReplaced(i, newValue, oldValue); }

      @Override
      protected void fireReplaced(List<ElementType> newValues, List<ElementType> oldValues) { super.fireReplaced(newValues, oldValues); }

      @Override
      protected void fireMoved(int i, int j) { super.fireMoved(i, j); }

      @Override
      protected void fireRemoved(int i, ElementType oldValue) { super.fireRemoved(i, oldValue); }

   }

}
