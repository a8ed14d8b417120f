/*
 * Answers a RandR set-CRTC-config request with a success status without changing any CRTC, so the
 * client sees its configuration as applied.
 */
package com.meldavex.rx.xserver.extensions.randr.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.ConfigStatusType;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRSetCrtcConfigReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRSetCrtcConfigRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

public class RRSetCrtcConfigRequest extends RRExtensionRequest<RawRRSetCrtcConfigRequest> {
  public RRSetCrtcConfigRequest(
      Client client, @NotNull RawRRSetCrtcConfigRequest rawRequest) {
    super(client, rawRequest);
  }

  @Override
  public void runRequest() throws ErrorException {
    // The status is the Success constant's ordinal, so its wire value depends on the enum's
    // declaration order. The timestamp is the extension's current configuration timestamp, wrapped
    // in RawTIMESTAMP.
    RawRRSetCrtcConfigReply reply =
        new RawRRSetCrtcConfigReply(
            client.getClientIndex(),
            client.getSequence(),
            ConfigStatusType.Success.ordinal(),
            new RawTIMESTAMP(getExtension().getConfigTimestamp()));
    client.writeReply(reply, OpCode.RANDR);
  }
}
