/*
 * Stores one decoded glPointSize render command, a single float size, next to the opcode and
 * length held by the base class. createRealCmd passes the object to GLPointSizeRenderCmd; trace,
 * equals and hashCode read size alongside the base state.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLPointSizeRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glPointSize render command: size.
 */
public class RawGLrop_PointSize extends RawGLRenderCmd {

    /**
     * A single FLOAT32 wire value.
     */
    @FLOAT32
    public final float size;

    public RawGLrop_PointSize(GLXRenderOpcode code, int length, float size) {
        super(code, length);
        this.size = size;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLPointSizeRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glPointSize");
        // size is written through float32, matching its wire type.
        t.float32("size", size);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_PointSize that = (RawGLrop_PointSize) o;

        // Float.compare makes a NaN size equal to another NaN size, and 0.0f unequal to -0.0f.
        return Float.compare(size, that.size) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // For size = 1.0f the bits are 0x3F800000, so with h = 0 the result is 1065353216.
        result = 31 * result + Float.floatToIntBits(size);
        return result;
    }
}
