/*
 * Brings a client end point up by sending two envelopes for its client index: a create-client
 * request carrying a host record, then a connection setup request in the client's byte order. The
 * setup reply becomes the task's result: a nonzero success field stores the reply on the end point
 * and yields the end point itself, otherwise the task fails with an internal error. A listener
 * registered at construction shuts the end point down with the error whenever the task's future
 * ends in failure.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.nio.executor.FutureListener;
import com.meldavex.rx.util.RXFuture;
import com.meldavex.rx.xprotocol.envelope.request.ConnectionSetupRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.CreateClientRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;
import com.meldavex.rx.xserver.clientconnector.reply.RawConnectionSetupReply;
import com.meldavex.rx.xserver.dix.ProtocolFamilyEnum;

import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the connection setup dance.
 *
 */
class StartXClientEndPoint extends XClientEndPointTask<XClientEndPoint,RawConnectionSetupReply> {

   /**
    * Constructs a new task.
    *
    * @param clientEndPoint the client to start.
    */
   StartXClientEndPoint(XClientEndPoint clientEndPoint) {
      super(clientEndPoint);
      // completionListener is an instance field, so its initializer has already run when this line
      // executes and the listener passed here is not null.
      addListener(completionListener);
   }


   @NotNull
   public String toString() {
      return "StartLocalClient[" + clientEndPoint.getClientName() + "]";
   }


   @Override protected void sendRequestImpl() {
      byte[] buffer = new byte[0];
      // The host record takes the ordinal of the reserved internal protocol family and an address
      // length of 4 that matches the four bytes given.
      final RawHOST client = new RawHOST(ProtocolFamilyEnum.RESERVED_INTERNAL.ordinal(), 4,
            new byte[]{ (byte) 127, (byte) 0, (byte) 0, (byte) 1});

      final CreateClientRequestEnvelope clientCreateEnvelope = CreateClientRequestEnvelope.create(clientEndPoint.getClientIndex(), client);
      dispatchAndRelease(clientCreateEnvelope);

      final ConnectionSetupRequestEnvelope envelope = ConnectionSetupRequestEnvelope.create(clientEndPoint.getClientIndex(),
            clientEndPoint.getByteOrder(),
            buffer,
            buffer);
      dispatchAndRelease(envelope);
   }

   @Override protected XClientEndPoint handleResponseImpl(RawConnectionSetupReply reply) throws RXException {
      if (reply.reply.success != 0) {
         clientEndPoint.setConnectionSetupReply(reply);

         return clientEndPoint;
      }
      else {
         throw new RXException(new RXInternalError());
      }
   }

   private final FutureListener<XClientEndPoint> completionListener = new FutureListener<XClientEndPoint>() {
      /**
       * Invoked when an asynchronous operation completes.
       *
       * @param future the ObservableFuture associated with the callback.
       */
      @Override public void done(Future<XClientEndPoint> future) {
         try {
            RXFuture.getResult(future);
         } catch (RXException e) {
            clientEndPoint.shutdown(e.getError());
         }
      }
   };
}
