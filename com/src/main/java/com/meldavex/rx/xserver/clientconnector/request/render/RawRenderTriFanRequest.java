/*
 * Holds a decoded RENDER TriFan request: compositing operator, source and destination pictures,
 * mask format, source origin and a variable-length array of fixed-point vertices. The annotated
 * fields give the wire layout, and the OBJECT_ARRAY expression derives the vertex count from the
 * request length. The constructor keeps every argument unchanged. createRealRequest passes this
 * object with the Client to RenderTriFanRequest. equals and hashCode treat two requests as alike
 * when all fields and vertex contents match, and traceExtensionRequestData prints them in layout
 * order.
 */
package com.meldavex.rx.xserver.clientconnector.request.render;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMAT;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPOINTFIXED;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.extensions.render.request.RenderTriFanRequest;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RawRenderTriFanRequest extends RawExtensionRequest<RenderOpCode> {
    /**
     * Share of the request length used before the point array begins. The element count is
     * computed from the length that remains after it.
     */
    public static final int FIXED_QUADS = 6;

    @ENUM(PictOp.class)
    public final short op;
    /**
     * A static field holds no per-request value; its annotation only reserves three pad positions
     * following op.
     */
    @PAD8(3)
    private final static int pad = 0;
    @NotNull
    public final RawPICTURE src;
    @NotNull
    public final RawPICTURE dst;
    @NotNull
    public final RawPICTFORMAT maskFormat;
    @INT16
    public final short srcX;
    @INT16
    public final short srcY;
    @OBJECT_ARRAY("(that.length - RawRenderTriFanRequest.FIXED_QUADS) / RawPOINTFIXED.QUADS")
    public final RawPOINTFIXED[] points;

    public RawRenderTriFanRequest(int clientIndex, long sequenceNumber, short op, @NotNull RawPICTURE src, @NotNull RawPICTURE dst,
            @NotNull RawPICTFORMAT maskFormat, short srcX, short srcY, RawPOINTFIXED[] points) {
        super(clientIndex, OpCode.RENDER, RenderOpCode.TriFan, sequenceNumber);
        this.op = op;
        this.src = src;
        this.dst = dst;
        this.maskFormat = maskFormat;
        this.srcX = srcX;
        this.srcY = srcY;
        this.points = points;
    }

    /**
     * Besides the base-class state, op, the origin, both pictures and the mask format must match.
     * The point arrays are compared element by element, and Arrays.equals also treats two null
     * arrays as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        RawRenderTriFanRequest that = (RawRenderTriFanRequest) o;
        return op == that.op && srcX == that.srcX && srcY == that.srcY && dst.equals(that.dst) &&
                maskFormat.equals(that.maskFormat) && src.equals(that.src) && Arrays.equals(points, that.points);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Short fields widen with sign extension before being mixed in with the factor 31.
        result = 31 * result + (int) op;
        result = 31 * result + src.hashCode();
        result = 31 * result + dst.hashCode();
        result = 31 * result + maskFormat.hashCode();
        result = 31 * result + (int) srcX;
        result = 31 * result + (int) srcY;
        // Arrays.hashCode gives 0 for a null array and otherwise hashes by contents, matching
        // equals.
        result = 31 * result + Arrays.hashCode(points);
        return result;
    }

    @NotNull
    @Override
    public Request createRealRequest(Client client) {
        return new RenderTriFanRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.enumeration("op", op, PictOp.class);
        src.debugString(protocolDebugBuilder, "src");
        dst.debugString(protocolDebugBuilder, "dst");
        maskFormat.debugString(protocolDebugBuilder, "mask-format");
        protocolDebugBuilder.decimal("src-x", srcX);
        protocolDebugBuilder.decimal("src-y", srcY);
        // Each vertex is labelled "point " plus its index, e.g. "point 0".
        protocolDebugBuilder.iteration("points", points, new IArrayElementDebug() {
            @Override
            public void debugElement(final int i, @NotNull final Object o) {
                ((RawPOINTFIXED)o).debugString(protocolDebugBuilder, "point " + i);
            }
        });
    }
}
