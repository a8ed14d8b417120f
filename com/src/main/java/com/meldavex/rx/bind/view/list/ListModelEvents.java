/*
 * Keeps the data listeners of one list model and fires content-changed, interval-added and
 * interval-removed events to each of them. Each event is built once, with the model as source and
 * the given index range, and shared by all listeners. A ListModel can hand its listener methods to
 * this class and call the fire methods after changing its contents.
 */
package com.meldavex.rx.bind.view.list;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * The ListDataListeners of one ListModel, and the firing of its events with that model as the source.
 */
public final class ListModelEvents {

   private final ListModel source;
   /**
    * Copy-on-write, so a listener may register or unregister while an event is being delivered.
    */
   private final List<ListDataListener> listeners = new CopyOnWriteArrayList<ListDataListener>();

   public ListModelEvents( ListModel source ) {
      this.source = source;
   }

   public void addListDataListener( ListDataListener listener ) {
      listeners.add( listener );
   }

   public void removeListDataListener( ListDataListener listener ) {
      listeners.remove( listener );
   }

   public void fireContentsChanged( int index0, int index1 ) {
      // The indices pass through as given. ListDataEvent stores the smaller as index0 and the
      // larger as index1, so (5, 2) and (2, 5) give the same event.
      ListDataEvent event = new ListDataEvent( source, ListDataEvent.CONTENTS_CHANGED, index0, index1 );
      for ( ListDataListener listener : listeners ) {
         listener.contentsChanged( event );
      }
   }

   public void fireIntervalAdded( int index0, int index1 ) {
      // Listeners usually read the model as they respond, so call this once the new rows are in
      // place, and fireIntervalRemoved once the old ones are gone.
      ListDataEvent event = new ListDataEvent( source, ListDataEvent.INTERVAL_ADDED, index0, index1 );
      for ( ListDataListener listener : listeners ) {
         listener.intervalAdded( event );
      }
   }

   public void fireIntervalRemoved( int index0, int index1 ) {
      ListDataEvent event = new ListDataEvent( source, ListDataEvent.INTERVAL_REMOVED, index0, index1 );
      for ( ListDataListener listener : listeners ) {
         listener.intervalRemoved( event );
      }
   }
}
