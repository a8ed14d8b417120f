/*
 * Bridges an ObservableList to Swing's ListModel. Reads go straight to the live list, and a
 * registered list listener turns each add, replace, move and remove into the matching ListModel
 * event. Every listener callback goes through an overridable protected hook, which is how
 * subclasses add work before the event fires.
 */
package com.meldavex.rx.bind.view.list;

import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.WeakListListener;

import java.util.List;

/**
 * {@link ListModel} implementation that proxies an {@link ObservableList}.  Any changes made to the
 * observable list are reflected through the ListModel events.
 *
 * <p>This is the foundational ListModel implementation.</p>
 *
 * <p>These adapters can be used with JLists, JComboBoxes, etc.</p>
 *
 * @see DefaultListModel
 */
public abstract class AbstractListModelAdapter<Type> extends AbstractListModel {
   protected final ObservableList<Type> list;

   /**
    * Stored in a field, so the listener handed to WeakListListener stays reachable for as long as
    * this adapter is.
    */
   private final ListListener<Type> listListener = new MyListListener();

   protected AbstractListModelAdapter( ObservableList<Type> list ) {
      this.list = list;
      WeakListListener.add( list, listListener );
   }

   @Override
   public final Type getElementAt( int index ) {
      return list.get( index );
   }

   @Override
   public final int getSize() {
      return list.size();
   }

   protected void elementAdded( int index, Type element ) {
      fireIntervalAdded( index, index );
   }

   protected void elementReplaced( int index, Type elementAdded, Type elementRemoved ) {
      fireContentsChanged( index, index );
   }

   protected void listReplaced( List<Type> elementsAdded, List<Type> elementsRemoved ) {
      // The first commonSize rows exist both before and after, so they are reported as changed,
      // and only the tail differs. For example, 3 removed and 5 added gives contentsChanged(0, 2)
      // then intervalAdded(3, 4). With 5 removed and 2 added it gives intervalRemoved(2, 4) then
      // contentsChanged(0, 1). With equal sizes of 4 it gives only contentsChanged(0, 3), and with
      // two empty lists it fires nothing.
      final int commonSize = Math.min( elementsRemoved.size(), elementsAdded.size() );
      if (elementsRemoved.size() < elementsAdded.size()) {
         if (commonSize > 0) {
            fireContentsChanged( 0, commonSize - 1 );
         }
         if (commonSize < elementsAdded.size()) {
            fireIntervalAdded( commonSize, elementsAdded.size() - 1 );
         }
      }
      else {
         if (commonSize < elementsRemoved.size()) {
            fireIntervalRemoved( commonSize, elementsRemoved.size() - 1 );
         }
         if (commonSize > 0) {
            fireContentsChanged( 0, commonSize - 1 );
         }
      }
   }

   protected void elementMoved( int oldIndex, int newIndex ) {
      // Every row between the two positions shifts, so the whole span is reported as changed. For
      // example, moving 5 to 2 fires contentsChanged(2, 5), and moving 2 to 5 fires the same
      // range.
      if (oldIndex < newIndex) {
         fireContentsChanged( oldIndex, newIndex );
      }
      else {
         fireContentsChanged( newIndex, oldIndex );
      }
   }

   protected void elementRemoved( int index, Type element ) {
      fireIntervalRemoved( index, index );
   }

   protected class MyListListener implements ListListener<Type> {
      @Override
      public void added( int index, Type elementAdded ) {
         // Qualified with the outer class so the adapter's overridable hook runs, including any
         // subclass override.
         AbstractListModelAdapter.this.elementAdded( index, elementAdded );
      }

      @Override
      public void replaced( int index, Type elementAdded, Type elementRemoved ) {
         AbstractListModelAdapter.this.elementReplaced( index, elementAdded, elementRemoved );
      }

      @Override
      public void replaced( List<Type> elementsAdded, List<Type> elementsRemoved ) {
         AbstractListModelAdapter.this.listReplaced( elementsAdded, elementsRemoved );
      }

      @Override
      public void moved( int oldIndex, int newIndex ) {
         AbstractListModelAdapter.this.elementMoved( oldIndex, newIndex );
      }

      @Override
      public void removed( int index, Type elementRemoved ) {
         AbstractListModelAdapter.this.elementRemoved( index, elementRemoved );
      }
   }
}
