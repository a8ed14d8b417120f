/*
 * Holds a RENDER FillRectangles request decoded from a client: a compositing operator, the
 * destination picture, one colour and a flat array of rectangle coordinates. The constructor sets
 * the RENDER major and FillRectangles minor opcodes on the base request and keeps the array as
 * given. createRealRequest builds the server-side request for a Client from this record. It does
 * not override getCreatingResourceID, unlike the create requests, and equals and hashCode compare
 * the rectangle shorts element by element.
 */
package com.meldavex.rx.xserver.clientconnector.request.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawCOLOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.render.request.RenderFillRectanglesRequest;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The RenderFillRectangles request as read from the wire; the fields keep the order of its envelope.
 */
public class RawRenderFillRectanglesRequest extends RawExtensionRequest<RenderOpCode> {
    // One cache name per rectangle field, in the x, y, width, height order of each group of four
    // shorts in rects.
    public static final String[] names = {
            "RawRenderFillRectanglesRequest.rects.x",
            "RawRenderFillRectanglesRequest.rects.y",
            "RawRenderFillRectanglesRequest.rects.width",
            "RawRenderFillRectanglesRequest.rects.height"
    };

    /**
     * CARD8 operator held in a short so that values 0 to 255 stay non-negative; the ENUM
     * annotation ties it to PictOp.
     */
    @CARD8 @ENUM(PictOp.class) public final short op;

    @NotNull public final RawPICTURE dst;

    @NotNull public final RawCOLOR color;

    /**
     * Flat coordinates at four shorts per rectangle: a length of 8 holds two rectangles, and index
     * 5 falls under names[5 % 4], the y of the second one. The array is stored without a copy.
     */
    @NotNull public final short[] rects;

    public RawRenderFillRectanglesRequest(int clientIndex, long sequenceNumber, short op, @NotNull RawPICTURE dst, @NotNull RawCOLOR color, @NotNull short[] rects) {
        super(clientIndex, OpCode.RENDER, RenderOpCode.FillRectangles, sequenceNumber);

        this.op = op;
        this.dst = dst;
        this.color = color;
        this.rects = rects;
    }

    @NotNull
    @Override
    public RenderFillRectanglesRequest createRealRequest(Client client) {
        return new RenderFillRectanglesRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        // op is traced by its PictOp name rather than as a bare number.
        t.enumeration("op", op, PictOp.class);
        dst.debugString(t, "dst");
        color.debugString(t, "color");
        t.array("rects", rects);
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

        RawRenderFillRectanglesRequest that = (RawRenderFillRectanglesRequest) o;

        // op is a primitive, so it is compared with ==, while rects goes through Arrays.equals for
        // an element-wise comparison.
        return op == that.op
                && dst.equals(that.dst)
                && color.equals(that.color)
                && Arrays.equals(rects, that.rects);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // op enters as its int value; with a base hash of 0 and an op of 3, this step yields 3.
        result = 31 * result + op;
        result = 31 * result + dst.hashCode();
        result = 31 * result + color.hashCode();
        result = 31 * result + Arrays.hashCode(rects);
        return result;
    }
}
