/*
 * Carries a remove-font pseudo request holding a single 32-bit font index. Client index and
 * sequence number are zero. createRealRequest turns it into a RemoveFontRequest for a client, and
 * the trace prints the index in decimal.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.request.pseudo.RemoveFontRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawRemoveFontRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{
    /**
     * Stored as given; the constructor does no range check, so negative values pass through
     * unchanged.
     */
    @INT32
    public final int fontIndex;

    public RawRemoveFontRequest(final int fontIndex)
    {
        super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDORemoveFont, 0);
        this.fontIndex = fontIndex;
    }

    @Override
    @NotNull
    public Request createRealRequest(final Client client)
    {
        // Passes this raw request so RemoveFontRequest can read the font index.
        return new RemoveFontRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder)
    {
        protocolDebugBuilder.decimal("font-index", fontIndex);
    }
}
