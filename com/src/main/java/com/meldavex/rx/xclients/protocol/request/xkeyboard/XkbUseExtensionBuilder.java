/*
 * Asks the server to enable XKB for this client, sending the major and minor version fixed at
 * construction. It then blocks for the reply. Each send() takes a fresh sequence number, and it
 * casts the synchronous reply to RawXkbUseExtensionReply, so a reply of any other type fails with
 * ClassCastException.
 */
package com.meldavex.rx.xclients.protocol.request.xkeyboard;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbUseExtensionReply;
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbUseExtensionRequest;

public class XkbUseExtensionBuilder extends BuilderBase {

   private final int major;
   private final int minor;

   public XkbUseExtensionBuilder(XServerClient client, int major, int minor) {
      super(client);
      this.major = major;
      this.minor = minor;
   }

   public RawXkbUseExtensionReply send() {
      final RawXkbUseExtensionRequest request =
              new RawXkbUseExtensionRequest(client.getClientIndex(),
                                            client.getNextSequenceNumber(),
                                            major,
                                            minor);

      return (RawXkbUseExtensionReply) client.sendSynchronousRequest(request);
   }
}
