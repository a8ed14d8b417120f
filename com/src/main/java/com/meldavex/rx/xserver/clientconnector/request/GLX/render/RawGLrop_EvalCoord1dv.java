/*
 * Holds one decoded glEvalCoord1dv render command with a single 64-bit floating-point coordinate.
 * createRealCmd builds a GLEvalCoord1dvRenderCmd from this object, and trace prints the
 * coordinate. equals and hashCode compare it by bit pattern rather than with ==.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT64;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLEvalCoord1dvRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_EvalCoord1dv extends RawGLRenderCmd {
    @FLOAT64 public final double u;

    public RawGLrop_EvalCoord1dv(GLXRenderOpcode code, int length, double u) {
        super(code, length);
        this.u = u;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLEvalCoord1dvRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glEvalCoord1dv");
        t.float64("u", u);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_EvalCoord1dv that = (RawGLrop_EvalCoord1dv) obj;

        // Double.compare treats NaN as equal to NaN and treats 0.0 and -0.0 as different. == would
        // give the opposite result in both cases.
        return Double.compare(that.u, u) == 0;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // doubleToLongBits uses the same bit-level view as Double.compare, so values that are
        // equal under equals produce the same hash.
        long temp = Double.doubleToLongBits(u);
        // Folds the 64-bit pattern into an int by XORing its high and low halves.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
