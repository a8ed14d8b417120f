/*
 * Holds listeners in an ArrayList guarded by this instance's monitor; duplicates are kept, and
 * remove drops only the first match. getListeners returns a snapshot, so subclasses can iterate
 * while other threads add or remove listeners.
 */
package com.meldavex.rx.session;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractSynchronizedListenerList<ListenerType>
{
   @NotNull private final List<ListenerType> listeners;

   public AbstractSynchronizedListenerList()
   {
      listeners = new ArrayList<ListenerType>();
   }

   public synchronized void add(ListenerType listener)
   {
      listeners.add(listener);
   }

   public synchronized void remove(ListenerType listener)
   {
      listeners.remove(listener);
   }

   @NotNull
   protected synchronized List<ListenerType> getListeners()
   {
      return new ArrayList<ListenerType>(listeners);
   }
}
