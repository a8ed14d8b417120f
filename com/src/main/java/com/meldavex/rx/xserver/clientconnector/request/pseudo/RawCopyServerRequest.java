/*
 * Holds no data and serves only to produce a CopyServerRequest. It is a pseudo request with client
 * index and sequence number fixed at 0, and tracing adds nothing.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.pseudo.CopyServerRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Pseudo request creating a {@link CopyServerRequest}.
 */
public class RawCopyServerRequest extends RawExtensionRequest<PseudoRequestsOpCode> {

    public RawCopyServerRequest()
    {
        // Every value is fixed, so all instances carry the same opcode pair, client index 0 and
        // sequence number 0.
        super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOCopyServer, 0L);
    }

    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
    }

    @NotNull
    @Override
    public CopyServerRequest createRealRequest(Client client) {
        // The real request is built from the given client and this raw request, and its return
        // type is narrowed to CopyServerRequest.
        return new CopyServerRequest(client, this);
    }
}
