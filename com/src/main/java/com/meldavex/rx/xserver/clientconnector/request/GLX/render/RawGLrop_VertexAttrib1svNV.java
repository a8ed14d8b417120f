/*
 * Keeps one decoded glVertexAttrib1svNV render command, an attribute index and one short, and
 * produces an executable command, a debug trace, or value-based equality and hashing from it.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLVertexAttrib1svNVRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glVertexAttrib1svNV render command: index, v.
 */
public class RawGLrop_VertexAttrib1svNV extends RawGLRenderCmd {

    /**
     * Traced in hex; as a signed int, an index with the top bit set is negative in Java, but
     * equality and hashing use the raw bits.
     */
    @CARD32
    public final int index;

    @INT16
    public final short v;

    public RawGLrop_VertexAttrib1svNV(GLXRenderOpcode code, int length, int index, short v) {
        super(code, length);
        this.index = index;
        this.v = v;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLVertexAttrib1svNVRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glVertexAttrib1svNV");
        t.hexInt("index", index);
        t.decimal("v", v);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Exact class matching keeps this type unequal to RawGLrop_VertexAttrib1sv even with the
        // same index and value.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_VertexAttrib1svNV that = (RawGLrop_VertexAttrib1svNV) o;

        return index == that.index
                && v == that.v;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + index;
        // The short widens to int with sign extension, so v = -2 lowers the hash by 2.
        result = 31 * result + v;
        return result;
    }
}
