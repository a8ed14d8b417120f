/*
 * Holds the six 64-bit floating-point arguments of one decoded glOrtho render command.
 * createRealCmd hands the object to GLOrthoRenderCmd to build the command that is run, trace
 * writes the values to a protocol debug trace, and equals and hashCode give value equality over
 * the inherited state plus all six bounds. Every field is final and set once in the constructor,
 * so equality and hash never change after construction.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT64;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLOrthoRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_Ortho extends RawGLRenderCmd {
    public final @FLOAT64 double left;
    public final @FLOAT64 double right;
    public final @FLOAT64 double bottom;
    public final @FLOAT64 double top;
    public final @FLOAT64 double zNear;
    public final @FLOAT64 double zFar;

    public RawGLrop_Ortho(GLXRenderOpcode code, int length, double left, double right, double bottom, double top, double zNear, double zFar) {
        super(code, length);
        this.left = left;
        this.right = right;
        this.bottom = bottom;
        this.top = top;
        this.zNear = zNear;
        this.zFar = zFar;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        // The new command is given this raw object itself, so it can read only what the public
        // final fields here expose.
        return new GLOrthoRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glOrtho");
        t.float64("left", left);
        t.float64("right", right);
        t.float64("bottom", bottom);
        t.float64("top", top);
        t.float64("zNear", zNear);
        t.float64("zFar", zFar);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_Ortho that = (RawGLrop_Ortho) obj;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==,
        // which keeps equals in step with the bit-based hashCode below.
        if (Double.compare(bottom, that.bottom) != 0) return false;
        if (Double.compare(left, that.left) != 0) return false;
        if (Double.compare(right, that.right) != 0) return false;
        if (Double.compare(top, that.top) != 0) return false;
        if (Double.compare(zFar, that.zFar) != 0) return false;
        return Double.compare(zNear, that.zNear) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        long temp;
        temp = Double.doubleToLongBits(left);
        // Each double is folded to an int by XORing the high and low 32 bits of its bit pattern;
        // for 1.0 the bits 0x3FF0000000000000 fold to 0x3FF00000.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(right);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(bottom);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(top);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(zNear);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(zFar);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
