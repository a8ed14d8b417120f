/*
 * Carries a remove-font-resource pseudo request naming a font by its FONT id. The caller supplies
 * the client index and sequence number. createRealRequest wraps it in a RemoveFontResourceRequest,
 * and the trace prints the font id under the label "font".
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.request.pseudo.RemoveFontResourceRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawRemoveFontResourceRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{

    /**
     * The font id to remove. The trace calls it directly, so a request built with a null value
     * cannot be traced.
     */
    public final RawFONT fid;

    public RawRemoveFontResourceRequest(final int clientIndex, final long sequenceNumber, final RawFONT fid)
    {
        // Takes its client slot and sequence from the caller, unlike the zero-filled constructors
        // of most sibling requests.
        super(clientIndex, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDORemoveFontResource, sequenceNumber);
        this.fid = fid;
    }

    @NotNull
    @Override
    public Request createRealRequest(Client client)
    {
        // Passes this raw request so the client-bound request can read the font id.
        return new RemoveFontResourceRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(final ProtocolDebugBuilder protocolDebugBuilder)
    {
        fid.debugString(protocolDebugBuilder, "font");
    }
}
