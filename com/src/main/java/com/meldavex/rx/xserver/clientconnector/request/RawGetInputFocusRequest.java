/*
 * Represents an X GetInputFocus request, which carries no fields beyond those RawRequest keeps.
 * The trace therefore adds nothing, and createRealRequest only wraps this object in a dix
 * GetInputFocusRequest for the given client. isQuery always returns true.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.GetInputFocusRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGetInputFocusRequest extends RawRequest {

    public RawGetInputFocusRequest(int clientIndex, long sequenceNumber) {
        super(clientIndex, sequenceNumber, OpCode.GET_INPUT_FOCUS);
    }

    @Override
    @NotNull
    public GetInputFocusRequest createRealRequest(Client client) {
        return new GetInputFocusRequest(client, this);
    }

    @Override
    public void traceRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
    }

    @Override
    public boolean isQuery() {
        return true;
    }
}
