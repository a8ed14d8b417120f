/*
 * A listener registry whose add and remove lock on this instance. getListeners gives subclasses a
 * copy, so they can notify listeners without holding the lock while other threads register or
 * unregister.
 */
package com.meldavex.rx.session;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractListenerList<ListenerType>
{
   @NotNull private final List<ListenerType> listeners;

   public AbstractListenerList()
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
