/*
 * Represents an X GetModifierMapping request that adds no fields to RawRequest. createRealRequest
 * wraps this object in a dix GetModifierMappingRequest for the client, traceRequestData has
 * nothing to write, and isQuery always returns true.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.GetModifierMappingRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGetModifierMappingRequest extends RawRequest {

    public RawGetModifierMappingRequest(int clientIndex, long sequenceNumber) {
        super(clientIndex, sequenceNumber, OpCode.GET_MODIFIER_MAPPING);
    }

    @Override
    @NotNull
    public GetModifierMappingRequest createRealRequest(Client client) {
        return new GetModifierMappingRequest(client, this);
    }

    @Override
    public void traceRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
    }

    @Override
    public boolean isQuery() {
        return true;
    }
}
