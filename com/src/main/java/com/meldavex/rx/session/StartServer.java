/*
 * Asks the server to start by dispatching a start-server request, then handles the started event
 * that answers it. On success each reported font collection ID is parsed as a UUID and registered
 * on the server; on failure the server is shut down with the event's error, which is then thrown.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.StartServerRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawServerStartedEvent;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Starts the server and records the font collections it reports as available.
 */
@SuppressWarnings({"ClassWithTooDeepInheritanceTree"})
final class StartServer extends XServerEndPointTask<Void,PseudoRawServerStartedEvent> {

   StartServer(XServerEndPoint server) {
      super(server);
   }

   @NotNull
   public String toString() {
      return "StartServer[" + server.getIndex() + "]";
   }

   @Override protected void sendRequestImpl() throws RXException {
      final StartServerRequestEnvelope envelope = StartServerRequestEnvelope.create();
      dispatchAndRelease(envelope);
   }

   @Override protected Void handleResponseImpl(PseudoRawServerStartedEvent event) throws RXException {
      if (event.isSuccessful()) {
         for (String collectionID : event.availableFontCollections.strings) {
            // An ID that is not a valid UUID string is logged and skipped, so one bad entry does
            // not stop the rest from being registered; the stack trace is logged only when debug
            // logging is on.
            try {
               server.addAvailableFontCollection(UUID.fromString(collectionID));
            } catch (IllegalArgumentException e) {
               if (logger.isDebugEnabled()) {
                  logger.error("Bad font collection UUID: " + collectionID, e);
               }
               else {
                  logger.error("Bad font collection UUID: " + collectionID);
               }
            }
         }
         return null;
      }
      else {
         server.shutdown(event.error);
         throw new RXException(event.error);
      }
   }


}
