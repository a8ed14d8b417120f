/*
 * Implements Swing's ListSelectionModel on top of one MutableValue holding a single selected
 * index, where -1 means nothing is selected. Every query reads that value, so the min, max, anchor
 * and lead indices are all the same number. Every selecting call just writes the value. Listeners
 * are notified only from the property-change listener on the value, so a change made elsewhere to
 * the value reaches the view in the same way as a click does.
 */
package com.meldavex.rx.bind.view.list;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.value.MutableValue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SingleListSelection implements ListSelectionModel {
   private final MutableValue<Integer> selection;
   /**
    * Kept in a field so the listener handed to WeakPropertyChangeListener stays reachable for as
    * long as this model is.
    */
   private final PropertyChangeListener selectionListener = new SelectionChangeListener();
   private final EventListenerList listenerList = new EventListenerList();
   private boolean valueIsAdjusting;

   public SingleListSelection( final MutableValue<Integer> selection ) {
      this.selection = selection;
      WeakPropertyChangeListener.add( selection, selectionListener );
   }

   @Override
   public void setSelectionInterval( int index0, int index1 ) {
      // Only index1 counts, because just one row can be selected; dragging from 2 to 7 selects 7.
      selection.setValue( index1 );
   }

   @Override
   public void addSelectionInterval( int index0, int index1 ) {
      selection.setValue( index1 );
   }

   @Override
   public void removeSelectionInterval( int index0, int index1 ) {
      final int index = selection.getValue();
      // The selection is cleared only when it falls inside the removed range. For example, with 4
      // selected, removing 3..5 sets -1, while removing 5..9 leaves 4.
      if (index0 <= index && index <= index1) {
         selection.setValue( -1 );
      }
   }

   @Override
   public int getMinSelectionIndex() {
      return selection.getValue();
   }

   @Override
   public int getMaxSelectionIndex() {
      return selection.getValue();
   }

   @Override
   public boolean isSelectedIndex( int index ) {
      return selection.getValue() == index;
   }

   @Override
   public int getAnchorSelectionIndex() {
      return selection.getValue();
   }

   @Override
   public void setAnchorSelectionIndex( int index ) {
      selection.setValue( index );
   }

   @Override
   public int getLeadSelectionIndex() {
      return selection.getValue();
   }

   @Override
   public void setLeadSelectionIndex( int index ) {
      selection.setValue( index );
   }

   @Override
   public void clearSelection() {
      selection.setValue( -1 );
   }

   @Override
   public boolean isSelectionEmpty() {
      return selection.getValue() == -1;
   }

   @Override
   public void insertIndexInterval( int index, int length, boolean before ) {
   }

   @Override
   public void removeIndexInterval( int index0, int index1 ) {
   }

   @Override
   public void setValueIsAdjusting( boolean valueIsAdjusting ) {
      // Stored and reported back only; events fired from value changes always pass false for
      // isAdjusting.
      this.valueIsAdjusting = valueIsAdjusting;
   }

   @Override
   public boolean getValueIsAdjusting() {
      return valueIsAdjusting;
   }

   @Override
   public void setSelectionMode( int selectionMode ) {
      // Any mode other than single selection throws, so getSelectionMode can stay fixed.
      if (selectionMode != SINGLE_SELECTION) {
         throw new UnsupportedOperationException( "Only SINGLE_SELECTION allowed." );
      }
   }

   @Override
   public int getSelectionMode() {
      return SINGLE_SELECTION;
   }

   @Override
   public void addListSelectionListener( ListSelectionListener listener ) {
      listenerList.add( ListSelectionListener.class, listener );
   }

   @Override
   public void removeListSelectionListener( ListSelectionListener listener ) {
      listenerList.remove( ListSelectionListener.class, listener );
   }

   private void fireValueChanged( int firstIndex, int lastIndex, boolean isAdjusting ) {
      // Guaranteed to return a non-null array
      Object[] listeners = listenerList.getListenerList();
      // Process the listeners last to first, notifying
      // those that are interested in this event
      ListSelectionEvent e = null;
      // EventListenerList stores class and listener pairs in a flat array, so the loop steps by
      // two from the end. The event is built once, and only if a matching listener exists.
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
         if (listeners[ i ] == ListSelectionListener.class) {
            if (e == null) {
               e = new ListSelectionEvent( this, firstIndex, lastIndex, isAdjusting );
            }
            ( (ListSelectionListener)listeners[ i + 1 ] ).valueChanged( e );
         }
      }
   }

   private class SelectionChangeListener implements PropertyChangeListener {
      @Override
      public void propertyChange( final PropertyChangeEvent evt ) {
         // Old and new rows get separate events, and -1 is skipped because it is not a row. For
         // example, 2 to 5 fires (2, 2) and then (5, 5), while -1 to 3 fires only (3, 3).
         final int oldIndex = (int)evt.getOldValue();
         final int newIndex = (int)evt.getNewValue();
         if (oldIndex != -1) {
            fireValueChanged( oldIndex, oldIndex, false );
         }
         if (newIndex != -1) {
            fireValueChanged( newIndex, newIndex, false );
         }
      }
   }
}
