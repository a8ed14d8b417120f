package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

/**
 * Pseudo-request asking for a client connector to be reset.
 */
public class RawClientConnectorResetRequest extends RawExtensionRequest<PseudoRequestsOpCode> {

    /**
     * No payload. Client index and sequence number are always 0, so the trace hook below has
     * nothing to add.
     */
    public RawClientConnectorResetRequest()
    {
        super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOResetClientConnector, 0L);
    }

    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
    }

    // No real request for this one.
}
