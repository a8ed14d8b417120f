/*
 * Holds a decoded XFixes DestroyRegion request naming one region. The constructor fixes the
 * opcodes to XFIXES and DestroyRegion. The region is the only per-request data: beyond the base
 * class, it decides equality and hashing, and it is the sole item written to the protocol trace.
 * createRealRequest passes the client and this object to XFixesDestroyRegionRequest.
 */
package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesDestroyRegionRequest;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXFixesDestroyRegionRequest extends RawExtensionRequest<XFixesOpCode> {

    @NotNull public final RawREGION region;

    public RawXFixesDestroyRegionRequest(
            final int clientIndex,
            final long sequenceNumber,
            @NotNull final RawREGION region) {

        super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesDestroyRegion, sequenceNumber);

        this.region = region;
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) return true;
        // The class must match exactly, so an instance of a subclass never equals this one, even
        // with the same region.
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        final RawXFixesDestroyRegionRequest that = (RawXFixesDestroyRegionRequest)obj;

        return region.equals(that.region);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // For example, a base hash of 10 and a region hash of 4 give 10 * 31 + 4 = 314.
        result = 31 * result + region.hashCode();
        return result;
    }

    @NotNull
    @Override
    public XFixesDestroyRegionRequest createRealRequest(final Client client) {
        return new XFixesDestroyRegionRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(final ProtocolDebugBuilder protocolDebugBuilder) {
        region.debugString(protocolDebugBuilder);
    }
}
