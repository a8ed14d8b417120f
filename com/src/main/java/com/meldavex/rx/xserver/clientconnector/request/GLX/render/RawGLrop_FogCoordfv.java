/*
 * Carries the single 32-bit float argument of a decoded glFogCoordfv render command. It builds a
 * GLFogCoordfvRenderCmd from itself and prints the value as a float32 for tracing.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLFogCoordfvRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glFogCoordfv render command: v.
 */
public class RawGLrop_FogCoordfv extends RawGLRenderCmd {

    @FLOAT32
    public final float v;

    public RawGLrop_FogCoordfv(GLXRenderOpcode code, int length, float v) {
        super(code, length);
        this.v = v;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLFogCoordfvRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glFogCoordfv");
        t.float32("v", v);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_FogCoordfv that = (RawGLrop_FogCoordfv) o;

        // Float.compare is used instead of ==, so NaN equals NaN and 0.0f differs from -0.0f. This
        // matches floatToIntBits in hashCode.
        return Float.compare(v, that.v) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // floatToIntBits maps every NaN to one bit pattern, so equal NaNs hash alike: 1.0f
        // contributes 0x3F800000 = 1065353216.
        result = 31 * result + Float.floatToIntBits(v);
        return result;
    }
}
