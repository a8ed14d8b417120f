/*
 * Stores one decoded glVertexAttrib1fvNV render command, an attribute index and one float, and
 * derives an executable command, a debug trace, and value-based equality and hashing from it.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLVertexAttrib1fvNVRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glVertexAttrib1fvNV render command: index, v.
 */
public class RawGLrop_VertexAttrib1fvNV extends RawGLRenderCmd {

    @CARD32
    public final int index;

    @FLOAT32
    public final float v;

    /**
     * Both values are taken as given; the constructor does no range or value checks.
     */
    public RawGLrop_VertexAttrib1fvNV(GLXRenderOpcode code, int length, int index, float v) {
        super(code, length);
        this.index = index;
        this.v = v;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        // Each call builds a fresh command object from this record; nothing is cached.
        return new GLVertexAttrib1fvNVRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glVertexAttrib1fvNV");
        t.hexInt("index", index);
        t.float32("v", v);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // getClass comparison keeps this type unequal to RawGLrop_VertexAttrib1fv with identical
        // fields.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_VertexAttrib1fvNV that = (RawGLrop_VertexAttrib1fvNV) o;

        // Float.compare treats NaN as equal to NaN and -0.0f as different from 0.0f, the same rule
        // Float.floatToIntBits applies in hashCode.
        return index == that.index
                && Float.compare(v, that.v) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + index;
        result = 31 * result + Float.floatToIntBits(v);
        return result;
    }
}
