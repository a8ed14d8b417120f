/*
 * Starts a client connector in two halves. sendResponseImpl reads the remote-connection, display,
 * authentication, logging and extension settings from the connector's manager, packs them into a
 * pseudo start event and dispatches it. handleRequestImpl then takes the matching started request.
 * Success leaves the connector holding its display addresses; failure shuts the connector down and
 * throws the same error to the caller.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoStartClientConnectorEventEnvelope;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawClientConnectorStartedRequest;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"ClassWithTooDeepInheritanceTree"})
final class StartClientConnector extends ClientConnectorEndPointTask<Void,RawClientConnectorStartedRequest> {

   StartClientConnector(@NotNull ClientConnectorEndPoint clientConnector) {
      super(clientConnector);
   }

   public String toString() {
      return "StartClientConnector[" + clientConnector.getIndex() + "]";
   }

   // Booleans travel in the envelope as ints, 1 for true and 0 for false; with a preferred display
   // of 5 that is not required, the envelope carries display 0 and preferred flag 0.
   @Override protected void sendResponseImpl() throws RXException {
      final boolean allowRemoteClients = clientConnector.getManager().isAllowRemoteConnections();
      int lowestDisplay = clientConnector.getManager().getPreferredDisplayNumber();
      boolean preferred = clientConnector.getManager().isPreferredDisplayNumberRequired();
      final boolean userAuthEnabled = clientConnector.getManager().isUserAuthEnabled();
      final boolean logNetworkActivity = clientConnector.getManager().isLogNetworkActivity();
      final OpCode[] activeExtensions = clientConnector.getManager().getEnabledExtensions();
      if ( ! preferred ) {
         lowestDisplay = 0; // let the server choose it
      }
      PseudoStartClientConnectorEventEnvelope envelope = PseudoStartClientConnectorEventEnvelope.create(0,
            allowRemoteClients ? 1 : 0,
            lowestDisplay,
            preferred ? 1 : 0,
            userAuthEnabled ? 1 : 0,
            logNetworkActivity ? 1 : 0,
            activeExtensions);
      dispatchAndRelease(envelope);
   }

   @Override @Nullable protected Void handleRequestImpl(RawClientConnectorStartedRequest request) throws RXException {
      if (request.isSuccessful()) {
         clientConnector.setDisplayAddresses(request.addresses);
         return null;
      }
      else {
         // The connector is shut down before the exception is thrown, so it is already closed when
         // the caller sees the error.
         clientConnector.shutdown(request.error);
         throw new RXException(request.error);
      }
   }
}
