/*
 * Holds the four double operands of a decoded rotation render command, the angle followed by the
 * x, y, z axis; createRealCmd wraps this object in a GLRotatedRenderCmd, trace logs the four
 * values in that order, and equals and hashCode extend the superclass versions field by field.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT64;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRotatedRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glRotated render command: angle, x, y, z.
 */
public class RawGLrop_Rotated extends RawGLRenderCmd {

    @FLOAT64
    public final double angle;

    @FLOAT64
    public final double x;

    @FLOAT64
    public final double y;

    @FLOAT64
    public final double z;

    public RawGLrop_Rotated(GLXRenderOpcode code, int length, double angle, double x, double y, double z) {
        super(code, length);
        this.angle = angle;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLRotatedRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glRotated");
        t.float64("angle", angle);
        t.float64("x", x);
        t.float64("y", y);
        t.float64("z", z);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // A mismatch in the superclass's state returns false before any double is compared.
        if (!super.equals(o)) return false;

        RawGLrop_Rotated that = (RawGLrop_Rotated) o;

        // Double.compare makes NaN equal to NaN and 0.0 differ from -0.0, matching
        // Double.hashCode, which hashes the same bit patterns.
        return Double.compare(angle, that.angle) == 0
                && Double.compare(x, that.x) == 0
                && Double.compare(y, that.y) == 0
                && Double.compare(z, that.z) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Double.hashCode XORs the high and low 32 bits of the value's bits; for 1.0, bits
        // 0x3FF0000000000000, that is 0x3FF00000.
        result = 31 * result + Double.hashCode(angle);
        result = 31 * result + Double.hashCode(x);
        result = 31 * result + Double.hashCode(y);
        result = 31 * result + Double.hashCode(z);
        return result;
    }
}
