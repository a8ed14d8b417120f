/*
 * Holds one RENDER Triangles request as decoded from a client: the compositing op, source and
 * destination pictures, mask format, source origin and a list of triangles. The constructor fixes
 * the opcodes, and createRealRequest hands the client and this object to RenderTrianglesRequest
 * for execution. equals and hashCode cover the inherited fields plus every field here.
 * traceExtensionRequestData writes each field, then each triangle, to the debug builder.
 */
package com.meldavex.rx.xserver.clientconnector.request.render;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMAT;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawTRIANGLE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.extensions.render.request.RenderTrianglesRequest;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RawRenderTrianglesRequest extends RawExtensionRequest<RenderOpCode> {
    /**
     * The triangles annotation expression subtracts this from the request length before dividing
     * by RawTRIANGLE.QUADS, so the array gets only the words left after the fixed fields.
     */
    public static final int FIXED_QUADS = 6;
    @ENUM(PictOp.class) public final short op;
    /**
     * Static, so it is not instance state and never enters equals or hashCode; it only carries the
     * PAD8(3) annotation between op and src.
     */
    @PAD8(3) private static final int pad = 0;
    @NotNull public final RawPICTURE src;
    @NotNull public final RawPICTURE dst;
    @NotNull public final RawPICTFORMAT maskFormat;
    @INT16 public final short srcX;
    @INT16 public final short srcY;
    /**
     * The element count comes from the annotation expression: FIXED_QUADS is taken off the length
     * and the rest is divided by RawTRIANGLE.QUADS. A length equal to FIXED_QUADS therefore gives
     * zero triangles.
     */
    @OBJECT_ARRAY("(that.length - RawRenderTrianglesRequest.FIXED_QUADS) / RawTRIANGLE.QUADS") public final RawTRIANGLE[] triangles;

    public RawRenderTrianglesRequest(
        int clientIndex,
        long sequenceNumber,
        short op,
        @NotNull RawPICTURE src,
        @NotNull RawPICTURE dst,
        @NotNull RawPICTFORMAT maskFormat,
        short srcX,
        short srcY,
        RawTRIANGLE[] triangles) {
        // Sets the major opcode to RENDER and the minor opcode to Triangles, so callers pass only
        // the per-request data and the sequence number.
        super(clientIndex,
              OpCode.RENDER,
              RenderOpCode.Triangles,
              sequenceNumber);
        this.op = op;
        this.src = src;
        this.dst = dst;
        this.maskFormat = maskFormat;
        this.srcX = srcX;
        this.srcY = srcY;
        this.triangles = triangles;
    }


    /**
     * The picture and format fields are dereferenced without null checks, relying on their NotNull
     * contracts. Arrays.equals compares the triangles element by element and treats two null
     * arrays as equal.
     */
    @Override public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawRenderTrianglesRequest that = (RawRenderTrianglesRequest) obj;

        if (op != that.op) return false;
        if (srcX != that.srcX) return false;
        if (srcY != that.srcY) return false;
        if (!dst.equals(that.dst)) return false;
        if (!maskFormat.equals(that.maskFormat)) return false;
        if (!src.equals(that.src)) return false;
        if (!Arrays.equals(triangles, that.triangles)) return false;

        return true;
    }

    /**
     * Mixes in the same fields that equals compares, using the multiply-by-31 chain, so equal
     * requests hash alike. Arrays.hashCode yields 0 for a null array.
     */
    @Override public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (int) op;
        result = 31 * result + src.hashCode();
        result = 31 * result + dst.hashCode();
        result = 31 * result + maskFormat.hashCode();
        result = 31 * result + (int) srcX;
        result = 31 * result + (int) srcY;
        result = 31 * result + Arrays.hashCode(triangles);
        return result;
    }

    @Override @NotNull public Request createRealRequest(Client client) {
        return new RenderTrianglesRequest(client, this);
    }

    @Override protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.enumeration("op", op, PictOp.class);
        src.debugString(protocolDebugBuilder, "src");
        dst.debugString(protocolDebugBuilder, "dst");
        maskFormat.debugString(protocolDebugBuilder, "mask-format");
        protocolDebugBuilder.decimal("src-x", srcX);
        protocolDebugBuilder.decimal("src-y", srcY);

        // Each triangle gets its own label from its index, so the third element is traced as
        // "triangle 2".
        protocolDebugBuilder.iteration("triangles", triangles, new IArrayElementDebug() {
            @Override public void debugElement(int index, @NotNull Object o) {

                RawTRIANGLE rawTriangle = (RawTRIANGLE) o;
                rawTriangle.debugString(protocolDebugBuilder, "triangle " +index);
            }
        });
    }
}
