/*
 * Holds a decoded XFixes FetchRegion request naming one region. The constructor sets the XFIXES
 * major opcode and the FetchRegion minor opcode. Beyond the base class, the region decides
 * equality and hashing, and it is written unlabeled to the trace. createRealRequest passes the
 * client and this object to XFixesFetchRegionRequest, and isQuery marks the request as a query.
 */
package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesFetchRegionRequest;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXFixesFetchRegionRequest extends RawExtensionRequest<XFixesOpCode> {

    @NotNull public final RawREGION region;

    public RawXFixesFetchRegionRequest(
            final int clientIndex,
            final long sequenceNumber,
            @NotNull final RawREGION region) {

        super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesFetchRegion, sequenceNumber);

        this.region = region;
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // The region comparison decides the result only when the base fields match.
        if (!super.equals(obj)) return false;

        final RawXFixesFetchRegionRequest that = (RawXFixesFetchRegionRequest)obj;

        return region.equals(that.region);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // For example, a base hash of 4 and a region hash of 7 give 4 * 31 + 7 = 131.
        result = 31 * result + region.hashCode();
        return result;
    }

    @NotNull
    @Override
    public XFixesFetchRegionRequest createRealRequest(final Client client) {
        return new XFixesFetchRegionRequest(client, this);
    }

    @Override
    public boolean isQuery() {
        // This overrides the base answer with true, which the destroy and expand requests in this
        // package do not do. FetchRegion is answered with a reply that describes the region's
        // rectangles.
        return true;
    }

    @Override
    protected void traceExtensionRequestData(final ProtocolDebugBuilder protocolDebugBuilder) {
        region.debugString(protocolDebugBuilder);
    }
}
