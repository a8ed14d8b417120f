/*
 * Finds the client connector for the best location that a locator reports for a host. The first
 * step runs the locator lookup. The second step scans the manager's existing connectors for one at
 * that location and reuses it. If none matches, it asks the manager to add a new connector built
 * from the returned factory. The task's result is the second step's connector.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.executor.CompletedExecutorTask;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.nio.executor.TaskStep;
import com.meldavex.rx.session.factory.ClientConnectorFactory;

import org.jetbrains.annotations.Nullable;

final class GetBestClientConnector extends ClientConnectorManagerMultiStepTask<ClientConnectorEndPoint> {

   private final String host;
   private final ClientConnectorLocator locator;

   GetBestClientConnector(ClientConnectorManager manager, String host, ClientConnectorLocator locator) {
      super(manager);
      this.host = host;
      this.locator = locator;

      steps.add(findBestLocation);
      steps.add(findClientConnector);
   }

   @Override
   public String toString() {
      return getClass().getSimpleName() + "[host=" + host + "; locator=" + locator + "]";
   }

   private final TaskStep<ClientConnectorFactory> findBestLocation =
      new TaskStep<ClientConnectorFactory>() {

         @Override
         public String toString() {
            return "FindBestLocation";
         }

         @Override
         protected ObservableFuture<ClientConnectorFactory> execute()
            throws RXException {
            // Returns a future that the blocking locator query in GetBestComponentLocation
            // completes.
            return GetBestComponentLocation.submit(executor, locator, host, logger);
         }
      };

   private final TaskStep<ClientConnectorEndPoint> findClientConnector =
      new TaskStep<ClientConnectorEndPoint>() {

         @Override
         public String toString() {
            return "FindClientConnector";
         }

         @Override
         @Nullable
         protected ObservableFuture<ClientConnectorEndPoint> execute() throws RXException {
            ClientConnectorFactory factory = findBestLocation.getResult();
            // Matches by location id and returns the first connector whose id equals the factory's
            // node location id, wrapped in an already completed future. For example, with
            // connectors at locations A and B, a best location of B reuses B, while a best
            // location of C adds a new connector.
            for (ClientConnectorEndPoint clientConnector : manager) {
               if (clientConnector.getLocationId().equals(factory.getNodeLocation().getLocationId())) {
                  return new CompletedExecutorTask<ClientConnectorEndPoint>(executor, clientConnector);
               }
            }

            return manager.addNewClientConnector(factory);
         }
      };

   @Override
   protected ClientConnectorEndPoint finish() throws RXException {
      return findClientConnector.getResult();
   }

}
