/*
 * Represents the request that grabs the server, which has no body fields. The constructor fixes
 * the opcode to GRAB_SERVER, createSessionRequest wraps this record and the SessionClient in a
 * GrabServerRequest, and tracing adds nothing.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xserver.dix.request.GrabServerRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

/**
 * GrabServer request, as defined in X11 protocol spec
 */
public class RawGrabServerRequest extends RawRequest
{
    public RawGrabServerRequest(int clientIndex, long sequenceNumber) {
        super(clientIndex, sequenceNumber, OpCode.GRAB_SERVER);
    }

    @Override
    public GrabServerRequest createSessionRequest(SessionClient client) {
        return new GrabServerRequest(client, this);
    }

    @Override
    public void traceRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
    }
}
