package com.meldavex.rx.session;

/**
 * Told true after a trace starts and false after it stops.
 */
public interface TraceManagerListener {

   /**
    * Invoked when the tracing state changes.
    * @param traceEnabled true if enabled; false otherwise.
    */
   void tracingChanged( boolean traceEnabled );

}
