/*
 * Decoded glAccum render command holding an operation code and a float operand. createRealCmd
 * turns it into a GLAccumRenderCmd, and equality extends the base opcode-and-length check with
 * both fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLAccumRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Accum extends RawGLRenderCmd {
    @CARD32
    public final int op;
    @FLOAT32
    public final float value;

    public RawGLrop_Accum(GLXRenderOpcode code, int length, int op, float value) {
        super(code, length);
        this.op = op;
        this.value = value;
    }

    @Override
    @NotNull
    public GLRenderCmd createRealCmd() {
        return new GLAccumRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        // Does not call super.trace, so this command's trace omits the opcode and length lines
        // that the base class writes.
        t.label("glAccum");
        t.hexInt("op", op);
        t.float32("value", value);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        // Requires the same opcode and length from the base class before comparing the glAccum
        // fields.
        if (!super.equals(obj)) {
            return false;
        }

        final RawGLrop_Accum that = (RawGLrop_Accum)obj;

        // Float.compare treats NaN as equal to NaN and tells 0.0 apart from -0.0, unlike the ==
        // operator.
        return (this.op == that.op) && (Float.compare(this.value, that.value) == 0);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + op;
        // Both zeros hash to 0, which stays consistent with equals, because objects that are equal
        // always share a hash. floatToIntBits collapses every NaN to one bit pattern, matching how
        // Float.compare treats NaN.
        result = 31 * result + (value != 0. ? Float.floatToIntBits(value) : 0);
        return result;
    }
}
