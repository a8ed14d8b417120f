/*
 * Asks to start a server. The request has no body fields, so tracing adds nothing and equality
 * falls to the base class. createRealRequest returns the concrete StartServerRequest type, bound
 * to the given client.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.pseudo.StartServerRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawStartServerRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{
    public RawStartServerRequest()
    {
        super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOStartServer, 0);
    }

    @NotNull
    @Override
    public StartServerRequest createRealRequest(Client client)
    {
        return new StartServerRequest(client, this);
    }

    /**
     * Empty because the request carries no data beyond its opcodes.
     */
    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder debugBuilder)
    {

    }
}
