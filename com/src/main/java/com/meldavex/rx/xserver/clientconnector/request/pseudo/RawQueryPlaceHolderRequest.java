/*
 * Defines a field-less pseudo request with the query-placeholder minor code. It is the one shown
 * here whose client index and sequence number come from the caller instead of being zero.
 * createRealRequest wraps it in a QueryPlaceHolderRequest, and the trace adds nothing beyond what
 * the base class prints.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.request.pseudo.QueryPlaceHolderRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawQueryPlaceHolderRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{

    public RawQueryPlaceHolderRequest(final int clientIndex, final long sequenceNumber)
    {
        // Both values are passed straight to the base class, so the request is tied to a specific
        // client slot and sequence.
        super(clientIndex, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOQueryPlaceHolder, sequenceNumber);
    }

    @NotNull
    @Override
    public Request createRealRequest(Client client)
    {
        return new QueryPlaceHolderRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(final ProtocolDebugBuilder protocolDebugBuilder)
    {
    }
}
