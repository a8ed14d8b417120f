/*
 * Holds a decoded XFixes IntersectRegion request: two source regions, plus the destination region
 * for the result. The constructor fixes the XFIXES major opcode and the IntersectRegion minor
 * opcode, and stores the three regions as given. All three regions feed equality, hashing and the
 * trace. createRealRequest passes the client and this object to XFixesIntersectRegionRequest.
 */
package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesIntersectRegionRequest;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXFixesIntersectRegionRequest  extends RawExtensionRequest<XFixesOpCode> {

    @NotNull public final RawREGION source1;
    @NotNull public final RawREGION source2;
    @NotNull public final RawREGION destination;

    public RawXFixesIntersectRegionRequest(
            final int clientIndex,
            final long sequenceNumber,
            @NotNull final RawREGION source1,
            @NotNull final RawREGION source2,
            @NotNull final RawREGION destination) {

        super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesIntersectRegion, sequenceNumber);

        this.source1 = source1;
        this.source2 = source2;
        this.destination = destination;
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        final RawXFixesIntersectRegionRequest that = (RawXFixesIntersectRegionRequest)obj;

        // The fields are compared in a different order from hashCode, but the result is the same,
        // since every region must match.
        if (!destination.equals(that.destination)) return false;
        if (!source1.equals(that.source1)) return false;
        return source2.equals(that.source2);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Source order matters. With a base hash of 0 and source hashes 1 then 2, the hash reaches
        // 33 after source2, against 63 when the sources are swapped. The destination step keeps
        // the two apart.
        result = 31 * result + source1.hashCode();
        result = 31 * result + source2.hashCode();
        result = 31 * result + destination.hashCode();
        return result;
    }

    @NotNull
    @Override
    public XFixesIntersectRegionRequest createRealRequest(final Client client) {
        return new XFixesIntersectRegionRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(final ProtocolDebugBuilder protocolDebugBuilder) {
        // Each region is labeled with its field name, so the two sources can be told apart in the
        // trace.
        source1.debugString(protocolDebugBuilder, "source1");
        source2.debugString(protocolDebugBuilder, "source2");
        destination.debugString(protocolDebugBuilder, "destination");
    }
}
