/*
 * Holds the two single-precision coordinates of a decoded glEvalCoord2fv render command, named u0
 * and u1, plus the opcode and length from the base class. The decoder creates it, createRealCmd
 * builds the executable command from it, and trace prints the values as 32-bit floats. Equality
 * uses Float.compare and hashing uses Float.floatToIntBits, which stay consistent for NaN and
 * signed zero.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLEvalCoord2fvRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glEvalCoord2fv render command: u0, u1.
 */
public class RawGLrop_EvalCoord2fv extends RawGLRenderCmd {

    /**
     * Stored exactly as decoded from a 32-bit float, including NaN and infinities.
     */
    @FLOAT32
    public final float u0;

    @FLOAT32
    public final float u1;

    public RawGLrop_EvalCoord2fv(GLXRenderOpcode code, int length, float u0, float u1) {
        super(code, length);
        this.u0 = u0;
        this.u1 = u1;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        // This instance supplies u0 and u1 to the executable command.
        return new GLEvalCoord2fvRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glEvalCoord2fv");
        t.float32("u0", u0);
        t.float32("u1", u1);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base fields must match before the floats are compared.
        if (!super.equals(o)) return false;

        RawGLrop_EvalCoord2fv that = (RawGLrop_EvalCoord2fv) o;

        // Float.compare counts every NaN as equal and separates 0.0f from -0.0f, which matches the
        // canonical bits used in hashCode.
        return Float.compare(u0, that.u0) == 0
                && Float.compare(u1, that.u1) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // floatToIntBits maps every NaN to one bit pattern, so equal NaN fields hash alike. For
        // 1.0f it gives 0x3F800000.
        result = 31 * result + Float.floatToIntBits(u0);
        result = 31 * result + Float.floatToIntBits(u1);
        return result;
    }
}
