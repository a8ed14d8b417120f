package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.executor.FutureListener;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.util.RXFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Collects state change futures.  Notifies callback when they all complete successfully; notifies callback with
 * error if any of the futures fail.
 *
 */
final class StateChangeClosure implements FutureListener {
   private final Logger logger;
   private final SessionStateCallback callback;
   @NotNull
   private final List<ObservableFuture> futures = new ArrayList<ObservableFuture>();
   private final List<RXException> exceptions = new ArrayList<RXException>();
   private boolean done = false;

   /**
    * Constructs a new instance which wraps the given callback.
    *
    * @param callback     the callback to notify.
    * @param logger       logger to use.
    * @param futureChecks the initial futures to wait on.
    */
   StateChangeClosure(SessionStateCallback callback,
                                     Logger logger,
                                     List<ObservableFuture> futureChecks) {
      this.callback = callback;
      this.logger = logger;
      // With an empty list, the callback never fires until a future is added and completes.
      for (ObservableFuture future : futureChecks) {
         addFuture(future);
      }
   }

   /**
    * Registers a new future.
    *
    * @param future the future to wait on.
    */
   public void addFuture(ObservableFuture future) {

      // Once every future has completed and the callback has fired, later futures are ignored, so
      // the callback runs at most once.
      if (!done) {
         futures.add(future);
         future.addListener(this);
      }
   }

   /**
    * Called when one of the futures completes.
    *
    * @param future What completed.
    */
   public void done(Future future) {
      // remove() is false for futures that were never registered or were already reported. Each
      // future is therefore counted once, and strays only produce a warning.
      if (futures.remove(future)) {
         try {
            RXFuture.getResult(future);
         }
         catch (RXException e) {
            // A failure is held rather than reported at once. The callback waits until every
            // future has finished.
            exceptions.add(e);
         }
         if (futures.isEmpty()) {
            done = true;
            if (exceptions.isEmpty()) {
               logger.debug("State change closure complete successfully");
               callback.done();
            }
            else {
               // Only the first failure reaches the callback; any others are dropped.
               final RXException exception = exceptions.get(0);
               if (logger.isDebugEnabled()) {
                  final RXError error = exception.getError();
                  logger.debug("State change closure complete with error: {}", error);
               }
               callback.done(exception);
            }
         }
      }
      else {
         logger.warn("Received callback from unexpected task: " + future);
      }
   }
}
