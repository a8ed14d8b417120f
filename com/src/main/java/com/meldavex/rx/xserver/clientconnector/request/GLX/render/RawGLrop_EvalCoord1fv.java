/*
 * Holds one decoded glEvalCoord1fv render command with a single 32-bit floating-point coordinate.
 * createRealCmd builds a GLEvalCoord1fvRenderCmd from this object, and trace prints the
 * coordinate. equals and hashCode use the float's bit-level comparison.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLEvalCoord1fvRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_EvalCoord1fv extends RawGLRenderCmd {
    @FLOAT32 public final float u;

    public RawGLrop_EvalCoord1fv(GLXRenderOpcode code, int length, float u) {
        super(code, length);
        this.u = u;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLEvalCoord1fvRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glEvalCoord1fv");
        t.float32("u", u);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_EvalCoord1fv that = (RawGLrop_EvalCoord1fv) obj;

        // Float.compare makes NaN equal to NaN and keeps 0.0f and -0.0f apart, unlike ==.
        return Float.compare(that.u, u) == 0;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Both 0.0f and -0.0f pass the != 0.0F test as zero and add 0. They are unequal under
        // equals but share a hash, which hashing allows. A NaN adds its canonical bit pattern, so
        // all NaNs hash alike.
        result = 31 * result + (u != 0.0F ? Float.floatToIntBits(u) : 0);
        return result;
    }
}
