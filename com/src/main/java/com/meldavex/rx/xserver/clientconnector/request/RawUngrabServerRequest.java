/*
 * Represents an UngrabServer request, which has no body beyond the base fields. It converts
 * through createSessionRequest with a SessionClient rather than createRealRequest, and its trace
 * adds nothing.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xserver.dix.request.UngrabServerRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawUngrabServerRequest extends RawRequest
{

    public RawUngrabServerRequest(int clientIndex, long sequenceNumber)
    {
        super(clientIndex, sequenceNumber, OpCode.UNGRAB_SERVER);
    }

    @Override
    public UngrabServerRequest createSessionRequest(SessionClient client)
    {
        return new UngrabServerRequest(client, this);
    }

    @Override
    public void traceRequestData(ProtocolDebugBuilder protocolDebugBuilder)
    {

    }

}
