package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.session.SessionResetError;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.nio.executor.TaskStep;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoStartXDMCPEventEnvelope;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawStartXDMCPEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts an XDMCP handling task.
 * <p>
 * This is a multi-step task.  It works by first finding the
 * {@link ClientConnectorManager#getBestClientConnector best client connector}
 * then dispatching a pseudo event envelope to the task processor of that connector.
 *
 */
final class StartXDMCP extends ClientConnectorManagerMultiStepTask<Void> {

   /**
    * Constructs a new task.
    *
    * @param manager the manager that will manage this task.
    */
   StartXDMCP(@NotNull ClientConnectorManager manager,
              PseudoRawStartXDMCPEvent event) {
      super(manager);
      this.event = event;
      // This is the only step. Its result, the chosen connector, is read in finish().
      steps.add(getBestClientConnector);
   }

   @Override public String toString() {
      return getClass().getSimpleName() + "[type=" + event.type + "; address=" + event.address + "]";
   }

   private final PseudoRawStartXDMCPEvent event;
   private final TaskStep<ClientConnectorEndPoint> getBestClientConnector = new TaskStep<ClientConnectorEndPoint>() {

      @Override public String toString() {
         return "GetBestClientConnector";
      }

      @Override protected ObservableFuture<ClientConnectorEndPoint> execute() throws RXException {
         return StartXDMCP.this.manager.getBestClientConnector(StartXDMCP.this.event.address);
      }

   };

   @Override @Nullable protected Void finish() throws RXException {

      ClientConnectorEndPoint endPoint = getBestClientConnector.getResult();
      // The XDMCP event is handed to the chosen connector's response handler inside a pseudo
      // envelope. This task produces no value of its own.
      executor.dispatchAndRelease(endPoint.getResponseHandler(), new PseudoStartXDMCPEventEnvelope(event, -1));
      return null;
   }

   /**
    * A reset fails this task with a SessionResetError, so anything waiting on it sees an error
    * instead of waiting forever. The throw is caught locally and never leaves resetting().
    */
   @Override protected void resetting() {
      super.resetting();
      try {
         throw new RXException(new SessionResetError());
      }
      catch (RXException e) {
         setException(e);
      }
   }
}
