/*
 * Signals, as a field-less pseudo request with client index and sequence number 0, that the client
 * connectors have stopped. It traces nothing and does not override createRealRequest.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

/**
 * Pseudo-request telling that the client connectors have stopped.
 */
public class RawClientConnectorsStoppedRequest extends RawExtensionRequest<PseudoRequestsOpCode> {

    public RawClientConnectorsStoppedRequest()
    {
        // The plural PSEUDOStoppedClientConnectors opcode is the only thing that distinguishes
        // this from the single-connector stopped request.
        super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOStoppedClientConnectors, 0L);
    }

    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
    }

    // No real request for this one.
}
