/*
 * Carries a SHAPE offset request: a destination shape kind, a window and a signed x/y offset. It
 * converts into a ShapeOffsetRequest for a client and gives value semantics over the inherited
 * fields plus these four. It traces them in declaration order, decoding the kind through
 * ShapeKind. It does not override isQuery, unlike the get-rectangles, input-selected and
 * query-extents requests.
 */
package com.meldavex.rx.xserver.clientconnector.request.shape;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.extensions.shape.request.ShapeOffsetRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("UnusedDeclaration")
public class RawShapeOffsetRequest extends RawExtensionRequest<ShapeOpCode> {
    @CARD8
    public final int dstKind;
    /**
     * Static, so it is not part of equals or hashCode; PAD8(3) places it between dstKind and
     * windowId in field order.
     */
    @PAD8(3)
    private final static int pad1=0;
    public final RawWINDOW windowId;
    @INT16
    public final int xoffset;
    @INT16
    public final int yoffset;
    /**
     * Parameters come as kind, window, then offsets, matching the field order.
     */
    public RawShapeOffsetRequest(int clientId, long sequence, int dstKind, RawWINDOW windowId, int xoffset, int yoffset) {
        super(clientId, OpCode.SHAPE, ShapeOpCode.SHAPEOffset, sequence);
        this.dstKind=dstKind;
        this.windowId=windowId;
        this.xoffset=xoffset;
        this.yoffset=yoffset;
    }

    @Override
    @NotNull
    public ShapeOffsetRequest createRealRequest(Client client) {
        return new ShapeOffsetRequest(client,this);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawShapeOffsetRequest that = (RawShapeOffsetRequest) o;

        // The window id compares null-safely; the other three fields use plain int equality.
        return dstKind == that.dstKind && xoffset == that.xoffset && yoffset == that.yoffset && (windowId != null ? windowId.equals(that.windowId) : that.windowId == null);
    }

    @Override
    public int hashCode() {
        // Example: with base hash h, dstKind 0, a null window, xoffset 2 and yoffset -1, the
        // result is 923521h + 61, because a negative offset simply adds as a negative int.
        int result = super.hashCode();
        result = 31 * result + dstKind;
        result = 31 * result + (windowId != null ? windowId.hashCode() : 0);
        result = 31 * result + xoffset;
        result = 31 * result + yoffset;
        return result;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.enumeration("destination kind", dstKind, ShapeKind.class);
        // windowId is dereferenced here, so it must be non-null.
        windowId.debugString(protocolDebugBuilder);
        protocolDebugBuilder.decimal("xoffset", xoffset);
        protocolDebugBuilder.decimal("yoffset", yoffset);
    }
}
