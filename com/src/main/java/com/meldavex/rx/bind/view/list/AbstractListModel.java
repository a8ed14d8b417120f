/*
 * Base ListModel that owns the data-listener registry in a single ListModelEvents object and
 * exposes protected fire helpers for subclasses.
 */
package com.meldavex.rx.bind.view.list;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

public abstract class AbstractListModel implements ListModel {
   //Methods for managing the list data listeners
   protected final ListModelEvents events = new ListModelEvents( this );

   @Override
   public final void addListDataListener( ListDataListener listener ) {
      // Final, so every subclass routes listeners through the same events object that the fire
      // helpers use.
      events.addListDataListener( listener );
   }

   @Override
   public final void removeListDataListener( ListDataListener listener ) {
      events.removeListDataListener( listener );
   }

   protected void fireContentsChanged( int index0, int index1 ) {
      events.fireContentsChanged( index0, index1 );
   }

   protected void fireIntervalAdded( int index0, int index1 ) {
      events.fireIntervalAdded( index0, index1 );
   }

   protected void fireIntervalRemoved( int index0, int index1 ) {
      events.fireIntervalRemoved( index0, index1 );
   }

}
