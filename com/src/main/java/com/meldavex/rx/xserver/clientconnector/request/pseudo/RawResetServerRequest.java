/*
 * Defines a field-less reset-server pseudo request with a zero client index and sequence number.
 * createRealRequest returns the narrower ResetServerRequest type, so callers holding this class
 * get it without a cast.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.pseudo.ResetServerRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawResetServerRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{
    public RawResetServerRequest()
    {
        super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOResetServer, 0);
    }

    @Override
    @NotNull
    public ResetServerRequest createRealRequest(Client client)
    {
        return new ResetServerRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(final ProtocolDebugBuilder protocolDebugBuilder)
    {
    }
}
