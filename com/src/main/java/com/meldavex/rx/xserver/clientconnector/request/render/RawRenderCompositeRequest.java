/*
 * Holds a decoded RENDER Composite request: a compositing operator, three pictures (source, mask,
 * destination), three signed origins, and an unsigned width and height. The constructor stamps the
 * RENDER major opcode and the Composite minor opcode onto the envelope. createRealRequest passes
 * this object and the client to RenderCompositeRequest. The trace, equals and hashCode methods all
 * walk the twelve fields in declaration order, after the inherited envelope.
 */
package com.meldavex.rx.xserver.clientconnector.request.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.render.request.RenderCompositeRequest;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The RenderComposite request as read from the wire; the fields keep the order of its envelope.
 */
public class RawRenderCompositeRequest extends RawExtensionRequest<RenderOpCode> {

    /**
     * A CARD8 in a short, so the operator's 0..255 range never turns negative; PictOp names the
     * values in the trace.
     */
    @CARD8 @ENUM(PictOp.class) public final short op;

    @NotNull public final RawPICTURE src;

    /**
     * Declared as a required picture like src and dst; this class gives it no special handling.
     */
    @NotNull public final RawPICTURE mask;

    @NotNull public final RawPICTURE dst;

    @INT16 public final short srcX;

    @INT16 public final short srcY;

    @INT16 public final short maskX;

    @INT16 public final short maskY;

    @INT16 public final short dstX;

    @INT16 public final short dstY;

    /**
     * width and height are CARD16 held in ints, so 0..65535 fits without going negative, while the
     * x/y fields are INT16 held in shorts.
     */
    @CARD16 public final int width;

    @CARD16 public final int height;

    public RawRenderCompositeRequest(int clientIndex, long sequenceNumber, short op, @NotNull RawPICTURE src, @NotNull RawPICTURE mask, @NotNull RawPICTURE dst, short srcX, short srcY, short maskX, short maskY, short dstX, short dstY, int width, int height) {
        // Only the decoded values and the envelope come from the caller; the opcode pair is fixed
        // here.
        super(clientIndex, OpCode.RENDER, RenderOpCode.Composite, sequenceNumber);

        this.op = op;
        this.src = src;
        this.mask = mask;
        this.dst = dst;
        this.srcX = srcX;
        this.srcY = srcY;
        this.maskX = maskX;
        this.maskY = maskY;
        this.dstX = dstX;
        this.dstY = dstY;
        this.width = width;
        this.height = height;
    }

    @NotNull
    @Override
    public RenderCompositeRequest createRealRequest(Client client) {
        return new RenderCompositeRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        // The operator goes to the builder as a raw number with PictOp's class, so even unnamed
        // values are traced.
        t.enumeration("op", op, PictOp.class);
        src.debugString(t, "src");
        mask.debugString(t, "mask");
        dst.debugString(t, "dst");
        t.decimal("srcX", srcX);
        t.decimal("srcY", srcY);
        t.decimal("maskX", maskX);
        t.decimal("maskY", maskY);
        t.decimal("dstX", dstX);
        t.decimal("dstY", dstY);
        // width and height are written as ints, so a wire value of 65535 appears as 65535 and not
        // as -1.
        t.decimal("width", width);
        t.decimal("height", height);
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

        RawRenderCompositeRequest that = (RawRenderCompositeRequest) o;

        // All twelve fields must match after the envelope check; the three pictures compare
        // through their own equals and the rest with ==.
        return op == that.op
                && src.equals(that.src)
                && mask.equals(that.mask)
                && dst.equals(that.dst)
                && srcX == that.srcX
                && srcY == that.srcY
                && maskX == that.maskX
                && maskY == that.maskY
                && dstX == that.dstX
                && dstY == that.dstY
                && width == that.width
                && height == that.height;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // An op of 3 gives 31*h + 3, where h is the envelope hash; each later field repeats the
        // multiply-and-add step.
        result = 31 * result + op;
        result = 31 * result + src.hashCode();
        result = 31 * result + mask.hashCode();
        result = 31 * result + dst.hashCode();
        result = 31 * result + srcX;
        result = 31 * result + srcY;
        result = 31 * result + maskX;
        result = 31 * result + maskY;
        result = 31 * result + dstX;
        result = 31 * result + dstY;
        // The unsigned dimensions always add non-negative amounts, unlike the signed origin shorts
        // before them.
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }
}
