/*
 * Carries the single 64-bit floating-point argument of a decoded glFogCoorddv render command. It
 * builds a GLFogCoorddvRenderCmd from itself and prints the value as a float64 for tracing.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT64;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLFogCoorddvRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glFogCoorddv render command: v.
 */
public class RawGLrop_FogCoorddv extends RawGLRenderCmd {

    @FLOAT64
    public final double v;

    public RawGLrop_FogCoorddv(GLXRenderOpcode code, int length, double v) {
        super(code, length);
        this.v = v;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLFogCoorddvRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glFogCoorddv");
        t.float64("v", v);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_FogCoorddv that = (RawGLrop_FogCoorddv) o;

        // Double.compare is used instead of ==, so NaN equals NaN and 0.0 differs from -0.0. This
        // matches the bit-based Double.hashCode below.
        return Double.compare(v, that.v) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Double.hashCode xors the high and low 32 bits of the value's bit pattern: 1.0 has bits
        // 0x3FF0000000000000, giving 0x3FF00000.
        result = 31 * result + Double.hashCode(v);
        return result;
    }
}
