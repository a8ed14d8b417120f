/*
 * Carries the single 32-bit float width of a decoded glLineWidth render command. It builds a
 * GLLineWidthRenderCmd from itself and prints the width as a float32 for tracing.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLLineWidthRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glLineWidth render command: width.
 */
public class RawGLrop_LineWidth extends RawGLRenderCmd {

    /**
     * Stored exactly as decoded, with no check for zero, negative or NaN widths.
     */
    @FLOAT32
    public final float width;

    public RawGLrop_LineWidth(GLXRenderOpcode code, int length, float width) {
        super(code, length);
        this.width = width;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLLineWidthRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glLineWidth");
        t.float32("width", width);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_LineWidth that = (RawGLrop_LineWidth) o;

        // Float.compare makes NaN equal to NaN and 0.0f unequal to -0.0f, consistent with the
        // bit-based hash below.
        return Float.compare(width, that.width) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A width of 2.0f contributes floatToIntBits = 0x40000000 = 1073741824 to the hash.
        result = 31 * result + Float.floatToIntBits(width);
        return result;
    }
}
