/*
 * Creates and starts a client connector end point in two steps. The factory first creates a
 * response end point. That end point is then connected to the given connector, and the task waits
 * on the start task, or finishes at once when there is none. The result is the connector itself.
 * On failure, the completion listener shuts the connector down with the failure's error. As a
 * manager task, it also fails with a shutdown error when the manager stops.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.executor.CompletedExecutorTask;
import com.meldavex.rx.nio.executor.FutureListener;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.nio.executor.TaskStep;
import com.meldavex.rx.session.factory.ClientConnectorFactory;
import com.meldavex.rx.session.nio.XEndPointConnector;
import com.meldavex.rx.session.nio.XResponseEndPoint;
import com.meldavex.rx.util.RXFuture;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;

import java.util.concurrent.Future;

import org.jetbrains.annotations.Nullable;

final class CreateClientConnector extends ClientConnectorManagerMultiStepTask<ClientConnectorEndPoint> {

   private final ClientConnectorEndPoint clientConnector;
   private final ClientConnectorFactory clientConnectorFactory;
   /**
    * May be null; see finishStart.
    */
   private final ObservableFuture<Void> startTask;

   CreateClientConnector(ClientConnectorManager manager, ClientConnectorEndPoint clientConnector,
                         ClientConnectorFactory clientConnectorFactory, ObservableFuture<Void> startTask) {

      super(manager);
      this.clientConnector = clientConnector;
      this.clientConnectorFactory = clientConnectorFactory;
      this.startTask = startTask;

      // create must run before finishStart, which reads its result.
      steps.add(create);
      steps.add(finishStart);

      addListener(completionListener);
   }

   public String toString() {
      return "CreateClientConnector";
   }

   private final TaskStep<XResponseEndPoint<EnvelopeHandler<XRequestEnvelope>, EnvelopeHandler<XResponseEnvelope>>> create =
      new TaskStep<XResponseEndPoint<EnvelopeHandler<XRequestEnvelope>, EnvelopeHandler<XResponseEnvelope>>>() {

         @Override
         public String toString() {
            return "Create[clientConnector=" + clientConnector.getIndex() + "]";
         }

         @Override
         protected ObservableFuture<XResponseEndPoint<EnvelopeHandler<XRequestEnvelope>, EnvelopeHandler<XResponseEnvelope>>> execute()
            throws RXException {

            // The manager's executor is passed for both executor parameters.
            return clientConnectorFactory.create(manager.getExecutor(),
                                                 manager.getExecutor(),
                                                 clientConnector.getIndex(),
                                                 clientConnector.getId());
         }
      };

   private final TaskStep<Void> finishStart =
      new TaskStep<Void>() {

         @Override
         public String toString() {
            return "FinishStart[clientConnector=" + clientConnector.getIndex() + "]";
         }

         @Override
         @Nullable
         protected ObservableFuture<Void> execute() throws RXException {
            XResponseEndPoint<EnvelopeHandler<XRequestEnvelope>, EnvelopeHandler<XResponseEnvelope>> endPoint =
               create.getResult();

            // The end point is wired to the connector here, before the start future is returned.
            XEndPointConnector.connect(endPoint, clientConnector);

            // A null startTask means there is nothing to wait for. An already completed future
            // with a null result lets the task go straight on to finish.
            return startTask != null ?
                   startTask :
                   new CompletedExecutorTask<Void>(executor, (Void) null);
         }

      };

   @Override
   protected ClientConnectorEndPoint finish() {
      return clientConnector;
   }

   private final FutureListener<ClientConnectorEndPoint> completionListener = new FutureListener<ClientConnectorEndPoint>() {
      public void done(Future<ClientConnectorEndPoint> future) {
         try {
            RXFuture.getResult(future);
         } catch (RXException e) {
            // Shuts the connector down, passing the error carried by the failure.
            clientConnector.shutdown(e.getError());
         }
      }
   };

}
