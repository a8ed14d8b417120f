/*
 * Replies to a RandR list-output-properties request with an empty property list, whatever output
 * the client names.
 */
package com.meldavex.rx.xserver.extensions.randr.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRListOutputPropertiesReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRListOutputPropertiesRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class RRListOutputPropertiesRequest extends RRExtensionRequest<RawRRListOutputPropertiesRequest> {
  private final int outputID = raw.output.xid;

  public RRListOutputPropertiesRequest(Client client, @NotNull RawRRListOutputPropertiesRequest rawRequest) {
    super(client, rawRequest);
  }

  @Override
  public void runRequest() throws ErrorException {
    // The result of getExtension() is discarded; if it throws ErrorException, the request ends
    // before any reply is built.
    getExtension();
    RawRRListOutputPropertiesReply reply = buildNoDataReply();
    sendReply(reply);
  }

  /**
   * Uses the client's current index and sequence, a 0 field and a zero-length RawATOM array, so
   * every output reports no properties.
   */
  private RawRRListOutputPropertiesReply buildNoDataReply() {
    return new RawRRListOutputPropertiesReply(
        client.getClientIndex(), client.getSequence(), 0, new RawATOM[0]);
  }
}
