package com.meldavex.rx.session;

import org.jetbrains.annotations.NotNull;

/**
 * Moves session from {@link SessionState#STARTING} to {@link SessionState#RUNNING}.
 */
final class StartSession extends ChangeSessionState {

   /**
    * Constructs a StartSession instance.
    *
    * @param sessionController the entity to control.
    */
   StartSession(@NotNull SessionController sessionController) {
      super(sessionController, SessionState.STARTING, SessionState.RUNNING);
   }

   public String toString() {
      return "StartSession";
   }

   /**
    * Hook for the STARTING phase. The component reports that it has finished starting through the
    * callback.
    */
   protected void setComponentTransientState(SessionStateAware component, SessionStateCallback callback) {
      component.starting(callback);
   }

   /**
    * Hook for the RUNNING phase. It takes no callback.
    */
   protected void setComponentSteadyState(SessionStateAware component) {
      component.running();
   }

}
