/*
 * Holds a decoded XFixes ExpandRegion request: a source region, a destination region, and four
 * 16-bit amounts for the left, right, top and bottom edges. The constructor fixes the XFIXES major
 * opcode and the ExpandRegion minor opcode, then stores the six values unchanged. All six fields
 * feed equality, hashing and the trace. createRealRequest hands the client and this object to
 * XFixesExpandRegionRequest.
 */
package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesExpandRegionRequest;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXFixesExpandRegionRequest extends RawExtensionRequest<XFixesOpCode> {

    @NotNull public final RawREGION source;
    @NotNull public final RawREGION destination;
    /**
     * The CARD16 values are kept in an int, so an edge up to 65535 stays positive, where a Java
     * short would turn negative past 32767.
     */
    @CARD16  public final int left;
    @CARD16  public final int right;
    @CARD16  public final int top;
    @CARD16  public final int bottom;
    
    public RawXFixesExpandRegionRequest(
            final int clientIndex, 
            final long sequenceNumber,
            @NotNull final RawREGION source, 
            @NotNull final RawREGION destination, 
            @CARD16 final int left, 
            @CARD16 final int right, 
            @CARD16 final int top, 
            @CARD16 final int bottom) {
        
        super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesExpandRegion, sequenceNumber);
        
        this.source = source;
        this.destination = destination;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        final RawXFixesExpandRegionRequest that = (RawXFixesExpandRegionRequest)obj;

        // The four int edges are compared before the two region objects, so these cheaper checks
        // can end the comparison early.
        if (bottom != that.bottom) return false;
        if (left != that.left) return false;
        if (right != that.right) return false;
        if (top != that.top) return false;
        if (!destination.equals(that.destination)) return false;

        return source.equals(that.source);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + source.hashCode();
        result = 31 * result + destination.hashCode();
        // The edges are mixed in after the regions, in left, right, top, bottom order, and each
        // step multiplies by 31 first. So swapping two edge values changes the hash: left 1, right
        // 2 adds 1 * 31 + 2 = 33 at that point, while left 2, right 1 adds 63.
        result = 31 * result + left;
        result = 31 * result + right;
        result = 31 * result + top;
        result = 31 * result + bottom;
        return result;
    }

    @NotNull
    @Override
    public XFixesExpandRegionRequest createRealRequest(final Client client) {
        return new XFixesExpandRegionRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        source.debugString(protocolDebugBuilder, "source");
        destination.debugString(protocolDebugBuilder, "destination");

        // The edges are printed as plain decimals after the labeled regions, in the same order as
        // the fields.
        protocolDebugBuilder.decimal("left", left);
        protocolDebugBuilder.decimal("right", right);
        protocolDebugBuilder.decimal("top", top);
        protocolDebugBuilder.decimal("bottom", bottom);
    }
}
