/*
 * Carries the single 32-bit float color index of a decoded glIndexfv render command. It builds a
 * GLIndexfvRenderCmd from itself and prints the index as a float32 for tracing.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLIndexfvRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glIndexfv render command: colorIndex.
 */
public class RawGLrop_Indexfv extends RawGLRenderCmd {

    /**
     * Kept as a float exactly as decoded; nothing here rounds or range-checks it.
     */
    @FLOAT32
    public final float colorIndex;

    public RawGLrop_Indexfv(GLXRenderOpcode code, int length, float colorIndex) {
        super(code, length);
        this.colorIndex = colorIndex;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLIndexfvRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glIndexfv");
        t.float32("colorIndex", colorIndex);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_Indexfv that = (RawGLrop_Indexfv) o;

        // Float.compare makes NaN equal to NaN and treats 0.0f and -0.0f as different. This keeps
        // equals consistent with the floatToIntBits hash.
        return Float.compare(colorIndex, that.colorIndex) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With a base hash of 1 and colorIndex = 1.0f, the result is 31 + 1065353216 = 1065353247.
        result = 31 * result + Float.floatToIntBits(colorIndex);
        return result;
    }
}
