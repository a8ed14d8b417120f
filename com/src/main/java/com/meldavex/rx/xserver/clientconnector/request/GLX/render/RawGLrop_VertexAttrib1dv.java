/*
 * Holds one decoded glVertexAttrib1dv render command, a double value and an attribute index, and
 * turns it into an executable command, a debug trace, or a value-based equality key that includes
 * the superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT64;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLVertexAttrib1dvRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glVertexAttrib1dv render command: v, index.
 */
public class RawGLrop_VertexAttrib1dv extends RawGLRenderCmd {

    /**
     * Equality goes through Double.compare, so two NaN values match but 0.0 and -0.0 do not;
     * Double.hashCode keeps hashing in line with that.
     */
    @FLOAT64
    public final double v;

    @CARD32
    public final int index;

    public RawGLrop_VertexAttrib1dv(GLXRenderOpcode code, int length, double v, int index) {
        super(code, length);
        this.v = v;
        this.index = index;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        // A new command object is built from this record on each call; nothing is cached here.
        return new GLVertexAttrib1dvRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glVertexAttrib1dv");
        t.float64("v", v);
        t.hexInt("index", index);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_VertexAttrib1dv that = (RawGLrop_VertexAttrib1dv) o;

        return Double.compare(v, that.v) == 0
                && index == that.index;
    }

    @Override
    public int hashCode() {
        // Example: superclass hash h and index 5 give 31 * (31 * h + Double.hashCode(v)) + 5; int
        // overflow wraps silently.
        int result = super.hashCode();
        result = 31 * result + Double.hashCode(v);
        result = 31 * result + index;
        return result;
    }
}
