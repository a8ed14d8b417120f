package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

/**
 * Pseudo-request telling that the client connectors should be (or have been) reset.
 */
public class RawClientConnectorsResetRequest extends RawExtensionRequest<PseudoRequestsOpCode> {

    /**
     * No data fields. Client index and sequence number are always 0, so there is nothing for the
     * trace hook to report.
     */
    public RawClientConnectorsResetRequest()
    {
        super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOResetClientConnectors, 0L);
    }

    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
    }

    // No real request for this one.
}
