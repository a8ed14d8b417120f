/*
 * Queries the XTEST extension version and blocks for the server's reply. Implementing
 * IQueryVersionReplyBuilder lets callers use it through that interface. The client and server
 * version values sent are fixed in send() and cannot be configured.
 */
package com.meldavex.rx.xclients.protocol.request.xtest;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xclients.protocol.request.IQueryVersionReplyBuilder;
import com.meldavex.rx.xserver.clientconnector.reply.xtest.RawXtestGetVersionReply;
import com.meldavex.rx.xserver.clientconnector.request.xtest.RawXtestGetVersionRequest;

public class XTestGetVersionBuilder extends BuilderBase implements IQueryVersionReplyBuilder<RawXtestGetVersionReply> {

   public XTestGetVersionBuilder(final XServerClient client) {
      super(client);
   }

   @Override
   public RawXtestGetVersionReply send() {
      final RawXtestGetVersionRequest request =
              new RawXtestGetVersionRequest(client.getClientIndex(),
                                            client.getNextSequenceNumber(),
                                            99,
                                            99);

      // The synchronous reply is cast to RawXtestGetVersionReply, so any other reply type throws
      // ClassCastException.
      return (RawXtestGetVersionReply) client.sendSynchronousRequest(request);
   }
}
