/*
 * Holds a decoded RENDER Trapezoids request: compositing operator, source and destination
 * pictures, mask format, source origin and a variable-length trapezoid array. The field
 * annotations describe the wire layout. The OBJECT_ARRAY expression derives the array's element
 * count from the request length. The constructor stores every value as given, and
 * createRealRequest passes this object with the Client to RenderTrapezoidsRequest. equals and
 * hashCode work by value, including array contents, and traceExtensionRequestData prints the
 * fields in declaration order.
 */
package com.meldavex.rx.xserver.clientconnector.request.render;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMAT;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawTRAPEZOID;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.extensions.render.request.RenderTrapezoidsRequest;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RawRenderTrapezoidsRequest extends RawExtensionRequest<RenderOpCode> {
    /**
     * Part of the request length taken by everything before the trapezoid array. The OBJECT_ARRAY
     * expression subtracts it before dividing by RawTRAPEZOID.QUADS.
     */
    public static final int FIXED_QUADS = 6;
    
    /**
     * Kept as a raw short; it is only read as a PictOp when traced.
     */
    @ENUM(PictOp.class)
    public final short op;
    /**
     * Static, so it carries no request data; it only marks three pad positions after op in the
     * layout.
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
    /**
     * Integer division drops any remainder. For instance, if each trapezoid took 10 units, a
     * length of 27 would give (27 - 6) / 10 = 2 elements.
     */
    @OBJECT_ARRAY("(that.length - RawRenderTrapezoidsRequest.FIXED_QUADS) / RawTRAPEZOID.QUADS")
    @NotNull
    public final RawTRAPEZOID[] traps;

    public RawRenderTrapezoidsRequest(int clientIndex, long sequenceNumber, short op, @NotNull RawPICTURE src,
            @NotNull RawPICTURE dst, @NotNull RawPICTFORMAT maskFormat, short srcX, short srcY,
            @NotNull RawTRAPEZOID[] traps) {
        super(clientIndex, OpCode.RENDER, RenderOpCode.Trapezoids, sequenceNumber);

        this.op = op;
        this.src = src;
        this.dst = dst;
        this.maskFormat = maskFormat;
        this.srcX = srcX;
        this.srcY = srcY;
        this.traps = traps;
    }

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
        RawRenderTrapezoidsRequest that = (RawRenderTrapezoidsRequest) o;
        return op == that.op && srcX == that.srcX && srcY == that.srcY && dst.equals(that.dst) &&
                maskFormat.equals(that.maskFormat) && src.equals(that.src) && Arrays.equals(traps, that.traps);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The short-to-int cast sign-extends, so a negative op, srcX or srcY hashes as that
        // negative int.
        result = 31 * result + (int) op;
        result = 31 * result + src.hashCode();
        result = 31 * result + dst.hashCode();
        result = 31 * result + maskFormat.hashCode();
        result = 31 * result + (int) srcX;
        result = 31 * result + (int) srcY;
        // Arrays.hashCode depends on element contents, which keeps hashCode consistent with the
        // Arrays.equals check above.
        result = 31 * result + Arrays.hashCode(traps);
        return result;
    }

    @NotNull
    @Override
    public Request createRealRequest(Client client) {
        return new RenderTrapezoidsRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.enumeration("op", op, PictOp.class);
        src.debugString(protocolDebugBuilder, "src");
        dst.debugString(protocolDebugBuilder, "dst");
        maskFormat.debugString(protocolDebugBuilder, "mask-format");
        protocolDebugBuilder.decimal("src-x", srcX);
        protocolDebugBuilder.decimal("src-y", srcY);
        // Each trapezoid is labelled only by its index, such as "0" or "1".
        protocolDebugBuilder.iteration("traps", traps, new IArrayElementDebug() {
            @Override
            public void debugElement(final int i, @NotNull final Object o) {
                ((RawTRAPEZOID)o).debugString(protocolDebugBuilder, Integer.toString(i));
            }
        });
    }
}
