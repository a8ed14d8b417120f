/*
 * Carries a decoded RENDER CompositeGlyphs8 request: the compositing operator, source and
 * destination pictures, mask format, glyph set, signed source origin, and glyph items in the 8-bit
 * form. The constructor stamps the RENDER major opcode and the CompositeGlyphs8 minor opcode.
 * createRealRequest passes this object and its client to RenderCompositeGlyphs8Request. Apart from
 * the item type and the minor opcode, the fields and methods mirror the 16- and 32-bit classes.
 * Tracing, equals and hashCode all visit the fields in declaration order.
 */
package com.meldavex.rx.xserver.clientconnector.request.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPHITEM8;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPHSET;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMAT;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.render.request.RenderCompositeGlyphs8Request;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The RenderCompositeGlyphs8 request as read from the wire; the fields keep the order of its envelope.
 */
public class RawRenderCompositeGlyphs8Request extends RawExtensionRequest<RenderOpCode> {

    /**
     * CARD8 operator in a short, so values 0..255 stay non-negative; the PictOp class supplies the
     * trace names.
     */
    @CARD8 @ENUM(PictOp.class) public final short op;

    @NotNull public final RawPICTURE src;

    @NotNull public final RawPICTURE dst;

    /**
     * A picture format id; like the pictures, it is traced, compared and hashed through its own
     * methods.
     */
    @NotNull public final RawPICTFORMAT maskFormat;

    @NotNull public final RawGLYPHSET glyphset;

    @INT16 public final short srcX;

    @INT16 public final short srcY;

    /**
     * The 8-bit glyph item array, in the order it was read, stored by reference.
     */
    @NotNull public final RawGLYPHITEM8[] glyphcmds;

    public RawRenderCompositeGlyphs8Request(int clientIndex, long sequenceNumber, short op, @NotNull RawPICTURE src, @NotNull RawPICTURE dst, @NotNull RawPICTFORMAT maskFormat, @NotNull RawGLYPHSET glyphset, short srcX, short srcY, @NotNull RawGLYPHITEM8[] glyphcmds) {
        // The opcode pair is fixed for this class, so only the decoded values and the envelope
        // come from the caller.
        super(clientIndex, OpCode.RENDER, RenderOpCode.CompositeGlyphs8, sequenceNumber);

        this.op = op;
        this.src = src;
        this.dst = dst;
        this.maskFormat = maskFormat;
        this.glyphset = glyphset;
        this.srcX = srcX;
        this.srcY = srcY;
        this.glyphcmds = glyphcmds;
    }

    @NotNull
    @Override
    public RenderCompositeGlyphs8Request createRealRequest(Client client) {
        return new RenderCompositeGlyphs8Request(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        // The raw operator number and PictOp's class go to the builder together, so values PictOp
        // does not name are still traced.
        t.enumeration("op", op, PictOp.class);
        src.debugString(t, "src");
        dst.debugString(t, "dst");
        maskFormat.debugString(t, "maskFormat");
        // The glyph set is traced without a field-name argument, unlike its neighbours.
        glyphset.debugString(t);
        t.decimal("srcX", srcX);
        t.decimal("srcY", srcY);
        t.array("glyphcmds", glyphcmds);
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

        RawRenderCompositeGlyphs8Request that = (RawRenderCompositeGlyphs8Request) o;

        // Comparison stops at the first differing field; the glyph items are compared element by
        // element with Arrays.equals.
        return op == that.op
                && src.equals(that.src)
                && dst.equals(that.dst)
                && maskFormat.equals(that.maskFormat)
                && glyphset.equals(that.glyphset)
                && srcX == that.srcX
                && srcY == that.srcY
                && Arrays.equals(glyphcmds, that.glyphcmds);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Because op holds an unsigned byte, it always adds a value from 0 to 255 to 31 times the
        // envelope hash.
        result = 31 * result + op;
        result = 31 * result + src.hashCode();
        result = 31 * result + dst.hashCode();
        result = 31 * result + maskFormat.hashCode();
        result = 31 * result + glyphset.hashCode();
        result = 31 * result + srcX;
        // srcY widens with its sign, so -5 adds -5 to 31 times the running result.
        result = 31 * result + srcY;
        result = 31 * result + Arrays.hashCode(glyphcmds);
        return result;
    }
}
