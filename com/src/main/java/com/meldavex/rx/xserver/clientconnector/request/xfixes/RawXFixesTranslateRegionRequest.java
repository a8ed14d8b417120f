/*
 * Holds one decoded XFixesTranslateRegion request: the region to move and a signed 16-bit offset
 * on each axis. The constructor fixes the XFIXES major opcode and the XFixesTranslateRegion minor
 * opcode in the base class. createRealRequest passes this record to the Client-bound server
 * request, which reads the region and offsets from the public fields. Tracing, equality and
 * hashing cover the region and both offsets in declaration order.
 */
package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesTranslateRegionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XFixesTranslateRegion request as read from the wire; the fields keep the order of its envelope.
 */
public class RawXFixesTranslateRegionRequest extends RawExtensionRequest<XFixesOpCode> {

    @NotNull public final RawREGION region;

    /**
     * A signed 16-bit wire value kept in an int; the field itself puts no limit on the range, so
     * keeping it within -32768..32767 is up to whoever builds the request.
     */
    @INT16 public final int dx;

    @INT16 public final int dy;

    public RawXFixesTranslateRegionRequest(int clientIndex, long sequenceNumber, @NotNull RawREGION region, int dx, int dy) {
        super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesTranslateRegion, sequenceNumber);

        this.region = region;
        // Stored as given; no clamping or sign adjustment happens here.
        this.dx = dx;
        this.dy = dy;
    }

    @NotNull
    @Override
    public XFixesTranslateRegionRequest createRealRequest(Client client) {
        return new XFixesTranslateRegionRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        region.debugString(t, "region");
        t.decimal("dx", dx);
        t.decimal("dy", dy);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawXFixesTranslateRegionRequest that = (RawXFixesTranslateRegionRequest) o;

        // Offsets are compared as ints, so a shift of (-3, 4) differs from (4, -3) as well as from
        // (3, 4).
        return region.equals(that.region)
                && dx == that.dx
                && dy == that.dy;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + region.hashCode();
        // Negative offsets add negative amounts: dx = -3 adds -3 to 31 times the running value.
        result = 31 * result + dx;
        result = 31 * result + dy;
        return result;
    }
}
