/*
 * Sends an XTEST GrabControl request carrying the impervious flag fixed at construction and does
 * not wait for a reply.
 */
package com.meldavex.rx.xclients.protocol.request.xtest;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.request.xtest.RawXtestGrabControlRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;

public class XTestGrabControlBuilder extends BuilderBase {

   private final boolean impervious;

   public XTestGrabControlBuilder(XServerClient client, boolean impervious) {
      super(client);
      this.impervious = impervious;
   }

   public void send() {
      final RawXtestGrabControlRequest request =
              new RawXtestGrabControlRequest(client.getClientIndex(),
                                             client.getNextSequenceNumber(),
                                             XBoolean.forCondition(impervious).ordinal());

      client.sendRequest(request);
   }
}
