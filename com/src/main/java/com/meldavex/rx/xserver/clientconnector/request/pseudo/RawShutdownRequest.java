/*
 * Asks for a shutdown as a pseudo request, optionally carrying an RXMsg that gives the reason.
 * createRealRequest turns it into a ShutdownRequest bound to the client. Every other method
 * accepts a null reason.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.xserver.clientconnector.annotations.SERIALIZE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.request.pseudo.ShutdownRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawShutdownRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{
    /**
     * May be null; marked for compressed serialization.
     */
    @SERIALIZE(compress = true)
    public final RXMsg reason;

    public RawShutdownRequest(RXMsg reason)
    {
        super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOShutdown, 0);
        this.reason = reason;
    }

    @NotNull
    @Override
    public Request createRealRequest(Client client)
    {
        return new ShutdownRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder debugBuilder)
    {
        if (reason != null)
        {
            // Only the reason's message text is traced; with no reason, nothing is added.
            debugBuilder.string("rx error", reason.getMessage());
        }
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if(!super.equals(o)) return false;

        RawShutdownRequest that = (RawShutdownRequest)o;

        // The comparison is null-safe: two null reasons are equal, but a null reason and a
        // non-null reason are not.
        return reason != null ? reason.equals(that.reason) : that.reason == null;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // A null reason contributes 0, which keeps hashCode consistent with the null handling in
        // equals.
        result = 31 * result + (reason != null ? reason.hashCode() : 0);
        return result;
    }
}
