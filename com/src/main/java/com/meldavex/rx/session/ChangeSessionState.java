/*
 * Runs a session state change as an asynchronous two-phase task. execute puts the controller in
 * the transient state, asks each state-aware component to enter it, and waits for every
 * component's callback. When all have answered with no error, the controller moves to the steady
 * state and each answered component is told to enter it. If any callback reported an error, the
 * session is shut down with the first error and the task fails instead. execute and the callbacks
 * share the notified, completed and exceptions lists.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.nio.executor.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

abstract class ChangeSessionState extends AsyncTask<Void>
{
   protected final SessionController sessionController;

   @NotNull
   protected final List<SessionStateAware> notified;
   protected final List<SessionStateAware> completed;
   protected final List<Throwable> exceptions;

   protected final SessionState transientState;
   protected final SessionState steadyState;

   /**
    * True while execute is still dispatching, so a callback that answers synchronously cannot
    * finish the task before later components have been notified.
    */
   protected boolean notifying;

   ChangeSessionState(SessionController sessionController, SessionState transientState, SessionState steadyState)
   {
      super(sessionController.getExecutor(), SessionController.logger);

      this.notified = new ArrayList<SessionStateAware>();
      this.completed = new ArrayList<SessionStateAware>();
      this.exceptions = new ArrayList<Throwable>();

      this.sessionController = sessionController;
      this.transientState = transientState;
      this.steadyState = steadyState;
   }

   public void execute()
   {
      notified.addAll(sessionController.getStateAwareComponents());

      notifying = true;

      sessionController.setState(transientState);

      // Iterates over a copy because callbacks may remove entries from notified during the loop.
      for (SessionStateAware component : new ArrayList<SessionStateAware>(notified))
      {
         logger.debug("Setting {} to state {}", component, transientState);
         SessionStateCallback callback = new Callback(component);
         setComponentTransientState(component, callback);
      }

      notifying = false;

      // Needed when every callback fired synchronously or there were no components, since then no
      // callback is left to trigger completion.
      finishIfAllDone();
   }

   protected abstract void setComponentTransientState(SessionStateAware component, SessionStateCallback callback);
   protected abstract void setComponentSteadyState(SessionStateAware component);

   private void finishIfAllDone()
   {
      try
      {
         if (!notifying && notified.isEmpty())
         {
            if (!exceptions.isEmpty())
            {
               logger.debug("Failed setting session state to {}: {}", steadyState, exceptions);

               // Only the first error decides the shutdown reason, and a non-RXException becomes
               // an internal error; the throw below is caught and stored as the task's exception.
               Throwable throwable = exceptions.get(0);
               RXError error;

               if (throwable instanceof RXException)
               {
                  error = ((RXException)throwable).getError();
               }
               else
               {
                  error = new RXInternalError();
               }

               sessionController.shutdown(error);

               throw new RXException(error, throwable);
            }
            else
            {
               sessionController.setState(steadyState);

               for (SessionStateAware component : new ArrayList<SessionStateAware>(completed))
               {
                  logger.debug("Setting {} to state {}", component, steadyState);
                  setComponentSteadyState(component);
               }

               logger.debug("Succeeded setting session state to {}", steadyState);

               setResult(null);
            }
         }
      }
      catch (RXException e)
      {
         setException(e);
      }
   }

   private final class Callback implements SessionStateCallback
   {
      private final SessionStateAware component;

      private Callback(SessionStateAware component)
      {
         this.component = component;
      }

      @Override
      public void done()
      {
         // A second done call for the same component finds it already removed and only logs an
         // error, so each component is counted once.
         if (notified.remove(component))
         {
            logger.debug("Succeeded setting {} to {} state", component, transientState);

            completed.add(component);
            finishIfAllDone();
         }
         else
         {
            logger.error(component + " is not in notification list.");
         }
      }

      @Override
      public void done(Throwable error)
      {
         if (notified.remove(component))
         {
            logger.debug("Failed setting {} to {} state: {}", component, transientState, error.getMessage());

            exceptions.add(error);
            completed.add(component);

            finishIfAllDone();
         }
         else
         {
            logger.error(component + " is not in notification list.");
         }
      }
   }
}
