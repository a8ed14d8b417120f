/*
 * Holds one decoded XFixes CopyRegion request naming a source region and a destination region. The
 * superclass also holds the client index and sequence number. The constructor fixes the
 * XFixesCopyRegion opcode. createRealRequest wraps this object in the server-side request for the
 * requesting client, and traceExtensionRequestData prints both regions under their own labels.
 * Equality requires both regions to match, and the hash mixes source before destination.
 */
package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesCopyRegionRequest;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXFixesCopyRegionRequest extends RawExtensionRequest<XFixesOpCode>
{
    @NotNull
    public final RawREGION source;

    @NotNull
    public final RawREGION destination;


    /**
     * Both regions are non-null by contract, since equals, hashCode and tracing call methods on
     * them without null checks.
     */
    public RawXFixesCopyRegionRequest(int clientIndex, long sequenceNumber, @NotNull RawREGION source, @NotNull RawREGION destination)
    {
        super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesCopyRegion, sequenceNumber);

        this.source = source;
        this.destination = destination;
    }

    @SuppressWarnings("ObjectEquality")
    @Override
    public boolean equals(@Nullable final Object that)
    {
        if (this == that) {
            return true;
        } else if (that == null || getClass() != that.getClass()) {
            return false;
        } else if (!super.equals(that)) {
            return false;
        }

        final RawXFixesCopyRegionRequest thatRequest = (RawXFixesCopyRegionRequest) that;
        // Both regions must match one to one, so copying A to B does not equal copying B to A
        // unless A and B are equal.
        return destination.equals(thatRequest.destination) && source.equals(thatRequest.source);
    }

    @Override
    public int hashCode()
    {
        // With superclass hash h, source hash s and destination hash d the result is 961*h+31*s+d;
        // for h=0, s=1 and d=2 that is 33, while swapped regions give 64.
        int result = super.hashCode();
        result = 31 * result + source.hashCode();
        result = 31 * result + destination.hashCode();
        return result;
    }
    
    @NotNull
    @Override
    public XFixesCopyRegionRequest createRealRequest(Client requestingClient)
    {
        return new XFixesCopyRegionRequest(requestingClient, this);
    }
    
    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder)
    {
        // Labels are needed because both values share the RawREGION type and would otherwise be
        // indistinguishable in the trace.
        source.debugString(protocolDebugBuilder,"source");
        destination.debugString(protocolDebugBuilder,"destination");
    }
}
