/*
 * Base for multi-step tasks on a client connector manager's executor that react to the manager's
 * state changes. The constructor adds a completion listener and registers a state listener on the
 * manager. When the task completes, the completion listener removes that state listener, so the
 * manager keeps no listener for a finished task. A manager reset calls resetting(), which does
 * nothing here. A manager stop calls stopping(), which fails the task with a session shutdown
 * error.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.session.SessionShutdownError;
import com.meldavex.rx.nio.executor.FutureListener;
import com.meldavex.rx.nio.executor.MultiStepTask;

import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"AbstractClassWithoutAbstractMethods"})
abstract class ClientConnectorManagerMultiStepTask<ResultType> extends MultiStepTask<ResultType> {

   protected final ClientConnectorManager manager;

   protected ClientConnectorManagerMultiStepTask(@NotNull ClientConnectorManager manager) {
      super(manager.getExecutor(), ClientConnectorManager.logger);
      this.manager = manager;
      addListener(completionListener);
      manager.addStateListener(clientConnectorManagerListener);
   }

   protected void resetting() {
   }

   // Fails the task with an RXException wrapping SessionShutdownError. Subclasses may override
   // this to react to a stop in another way.
   protected void stopping() {
      try {
         throw new RXException(new SessionShutdownError());
      } catch (RXException e) {
         setException(e);
      }
   }

   private final FutureListener<ResultType> completionListener = new FutureListener<ResultType>() {
      public void done(Future<ResultType> future) {
         manager.removeStateListener(clientConnectorManagerListener);
      }
   };

   private final SessionStateListener clientConnectorManagerListener = new SessionStateListener() {
      public void resetting() {
         ClientConnectorManagerMultiStepTask.this.resetting();
      }

      public void stopping() {
         ClientConnectorManagerMultiStepTask.this.stopping();
      }
   };

}
