/*
 * Represents a get-font-path request, which holds no data beyond what RawRequest keeps. It becomes
 * a GetFontPathRequest through createSessionRequest with a SessionClient, and it reports itself as
 * a query.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xserver.dix.request.GetFontPathRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawGetFontPathRequest extends RawRequest {

  public RawGetFontPathRequest(int clientIndex, long sequenceNumber) {
    super(clientIndex, sequenceNumber, OpCode.GET_FONT_PATH);
  }

  @Override
  public GetFontPathRequest createSessionRequest(SessionClient sessionClient) {
    return
        new GetFontPathRequest(sessionClient, this);
  }

  /**
   * Has nothing to trace, because the class declares no fields of its own.
   */
  @Override
  public void traceRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
  }

  @Override
  public boolean isQuery() {
    return true;
  }
}
