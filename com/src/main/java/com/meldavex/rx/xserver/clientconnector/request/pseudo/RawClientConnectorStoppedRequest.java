/*
 * Signals, as a field-less pseudo request with client index and sequence number 0, that a single
 * client connector has stopped. It traces nothing and has no real-request conversion of its own.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

/**
 * Pseudo-request telling that a client connector has stopped.
 */
public class RawClientConnectorStoppedRequest extends RawExtensionRequest<PseudoRequestsOpCode> {

    public RawClientConnectorStoppedRequest()
    {
        // Everything this request carries is its PSEUDOStoppedClientConnector minor opcode; the
        // singular form distinguishes it from the plural "connectors stopped" request.
        super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOStoppedClientConnector, 0L);
    }

    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
    }

    // No real request for this one.
}
