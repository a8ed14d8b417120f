/*
 * Asks to stop a server as a pseudo request with no body fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.Nullable;

public class RawStopServerRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{
    public RawStopServerRequest()
    {
        super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOStopServer, 0);
    }

    /**
     * Always returns null, so no executable request is ever built from this raw request; callers
     * must accept a null result, as the annotation declares.
     */
    @Nullable
    @Override
    public Request createRealRequest(Client client)
    {
        return null;
    }

    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder debugBuilder)
    {

    }
}
