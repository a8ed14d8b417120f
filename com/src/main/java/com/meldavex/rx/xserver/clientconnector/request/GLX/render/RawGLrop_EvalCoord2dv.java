/*
 * Holds the two double-precision coordinates of a decoded glEvalCoord2dv render command, named u0
 * and u1, with the opcode and length kept by the base class. The decoder builds it, createRealCmd
 * turns it into the executable command, and trace prints both values as 64-bit floats. equals
 * compares with Double.compare and hashCode uses Double.hashCode, so the two agree on NaN and
 * signed zero.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT64;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLEvalCoord2dvRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glEvalCoord2dv render command: u0, u1.
 */
public class RawGLrop_EvalCoord2dv extends RawGLRenderCmd {

    /**
     * Decoded from a 64-bit float and stored unchanged, including NaN and infinities.
     */
    @FLOAT64
    public final double u0;

    @FLOAT64
    public final double u1;

    public RawGLrop_EvalCoord2dv(GLXRenderOpcode code, int length, double u0, double u1) {
        super(code, length);
        this.u0 = u0;
        this.u1 = u1;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        // The executable command reads u0 and u1 from this object.
        return new GLEvalCoord2dvRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glEvalCoord2dv");
        t.float64("u0", u0);
        t.float64("u1", u1);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base fields are compared before the coordinates.
        if (!super.equals(o)) return false;

        RawGLrop_EvalCoord2dv that = (RawGLrop_EvalCoord2dv) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, so a command
        // carrying NaN still equals itself after decoding twice.
        return Double.compare(u0, that.u0) == 0
                && Double.compare(u1, that.u1) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Double.hashCode folds the 64 bits into 32 by XOR of the high and low halves. For 0.0
        // that gives 0, so u0 = u1 = 0.0 yields 961 * h for base hash h.
        result = 31 * result + Double.hashCode(u0);
        result = 31 * result + Double.hashCode(u1);
        return result;
    }
}
