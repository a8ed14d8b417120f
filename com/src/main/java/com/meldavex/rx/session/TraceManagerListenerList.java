/*
 * Passes the new tracing state to each listener that getListeners returns.
 */
package com.meldavex.rx.session;

class TraceManagerListenerList extends AbstractListenerList<TraceManagerListener> {

   void fireStateChanged(boolean traceEnabled) {
      for( TraceManagerListener listener : getListeners() ) {
         listener.tracingChanged(traceEnabled);
      }
   }
}
