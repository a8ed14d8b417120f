/*
 * Holds the six double-precision clip-plane arguments of one glFrustum render command as immutable
 * fields. createRealCmd wraps this object in the executable frustum command, and trace logs each
 * plane as a float64 value. equals uses Double.compare and hashCode uses Double.doubleToLongBits.
 * Both work on the exact bit patterns, so NaN equals NaN while 0.0 and -0.0 differ. This keeps the
 * two methods consistent even for special values.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT64;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLFrustumRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_Frustum extends RawGLRenderCmd {
    /**
     * Each plane is a FLOAT64 field stored without validation, so equal or reversed bounds are
     * kept as decoded.
     */
    @FLOAT64
    public final double left;
    @FLOAT64
    public final double right;
    @FLOAT64
    public final double bottom;
    @FLOAT64
    public final double top;
    @FLOAT64
    public final double zNear;
    @FLOAT64
    public final double zFar;

    public RawGLrop_Frustum(GLXRenderOpcode code, int length, double left, double right, double bottom, double top,
                            double zNear, double zFar) {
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
        return new GLFrustumRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {

        t.label("glFrustum");
        t.float64("left", left);
        t.float64("right", right);
        t.float64("bottom", bottom);
        t.float64("top", top);
        t.float64("zNear", zNear);
        t.float64("zFar", zFar);
    }
    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;
        RawGLrop_Frustum that = (RawGLrop_Frustum) obj;
        // Double.compare is used instead of == so that a NaN argument still equals itself. A
        // command holding NaN then behaves correctly in hash-based collections; the catch is that
        // 0.0 and -0.0 count as different.
        return Double.compare(that.bottom, bottom) == 0 &&
                Double.compare(that.left, left) == 0 &&
                Double.compare(that.right, right) == 0 &&
                Double.compare(that.top, top) == 0 &&
                Double.compare(that.zFar, zFar) == 0 &&
                Double.compare(that.zNear, zNear) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds each 64-bit bit pattern into 32 bits by XOR-ing its high and low halves. For 1.0
        // the bits are 0x3FF0000000000000, and the fold gives 0x3FF00000, which is then mixed in
        // with the usual 31 multiplier.
        long temp;
        temp = Double.doubleToLongBits(left);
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
