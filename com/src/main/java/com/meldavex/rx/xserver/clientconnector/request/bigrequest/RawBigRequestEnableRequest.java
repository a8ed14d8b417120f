/*
 * Represents a BIG-REQUESTS enable request decoded from a client. It carries only the client
 * index, the sequence number and fixed opcodes, and becomes a BigRequestEnableRequest once the
 * Client is supplied.
 */
package com.meldavex.rx.xserver.clientconnector.request.bigrequest;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.bigrequests.BigRequestEnableRequest;
import com.meldavex.rx.xserver.extensions.bigrequests.protocol.BigRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * It has no fields of its own, so it keeps the superclass equals and hashCode, and two instances
 * compare only by what the base request holds.
 */
public class RawBigRequestEnableRequest extends RawExtensionRequest<BigRequestsOpCode> {

    public RawBigRequestEnableRequest(int clientIndex, long sequenceNumber) {
        super(clientIndex, OpCode.BIG_REQUESTS, BigRequestsOpCode.BigRequestEnable, sequenceNumber);
    }

    @NotNull
    @Override
    public BigRequestEnableRequest createRealRequest(Client client) {
        // Pairs this raw object with the resolved Client, because the raw form keeps only the
        // client index.
        return new BigRequestEnableRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
        // There is no data for this request
    }
}
