/*
 * Represents an X GetPointerControl request with no fields beyond RawRequest's. createRealRequest
 * wraps this object in a dix GetPointerControlRequest for the client, traceRequestData writes
 * nothing, and isQuery always reports a query.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.GetPointerControlRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGetPointerControlRequest extends RawRequest {

    public RawGetPointerControlRequest(int clientIndex, long sequenceNumber) {
        super(clientIndex, sequenceNumber, OpCode.GET_POINTER_CONTROL);
    }

    @Override
    @NotNull
    public GetPointerControlRequest createRealRequest(Client client) {
        return new GetPointerControlRequest(client, this);
    }

    @Override
    public void traceRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
    }

    @Override
    public boolean isQuery() {
        return true;
    }
}
