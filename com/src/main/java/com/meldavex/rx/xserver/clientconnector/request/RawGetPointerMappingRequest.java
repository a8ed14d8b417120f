/*
 * Represents an X GetPointerMapping request that carries no data of its own. createRealRequest
 * wraps this object in a dix GetPointerMappingRequest for the client, the trace stays empty, and
 * isQuery always returns true.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.GetPointerMappingRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGetPointerMappingRequest extends RawRequest {

    public RawGetPointerMappingRequest(int clientIndex, long sequenceNumber) {
        super(clientIndex, sequenceNumber, OpCode.GET_POINTER_MAPPING);
    }

    @Override
    @NotNull
    public GetPointerMappingRequest createRealRequest(Client client) {
        return new GetPointerMappingRequest(client, this);
    }

    @Override
    public void traceRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
    }

    @Override
    public boolean isQuery() {
        return true;
    }
}
