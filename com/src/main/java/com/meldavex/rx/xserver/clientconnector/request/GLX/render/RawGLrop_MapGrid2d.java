/*
 * Holds one decoded GLX render command for glMapGrid2d: two double ranges, u1 to u2 and v1 to v2,
 * and two int step counts, un and vn, fixed at construction and never changed. createRealCmd hands
 * this object to GLMapGrid2dRenderCmd, which builds the command that is actually run. trace writes
 * every value under the name glMapGrid2d for protocol debugging. equals and hashCode add these six
 * fields to the opcode and length state compared by RawGLRenderCmd, so two commands match only if
 * every value matches.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT64;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLMapGrid2dRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_MapGrid2d extends RawGLRenderCmd {
    @FLOAT64
    public final double u1;
    @FLOAT64
    public final double u2;
    @FLOAT64
    public final double v1;
    @FLOAT64
    public final double v2;
    @INT32
    public final int un;
    @INT32
    public final int vn;

    /**
     * The opcode and length go to the superclass, and the rest are stored as given with no checks,
     * so a zero or negative un or vn, or u1 greater than u2, reaches GLMapGrid2dRenderCmd
     * unchanged.
     */
    public RawGLrop_MapGrid2d(GLXRenderOpcode code, int length, double u1, double u2, double v1, double v2, int un, int vn) {
        super(code, length);
        this.u1 = u1;
        this.u2 = u2;
        this.v1 = v1;
        this.v2 = v2;
        this.un = un;
        this.vn = vn;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLMapGrid2dRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glMapGrid2d");
        t.float64("u1", u1);
        t.float64("u2", u2);
        t.float64("v1", v1);
        t.float64("v2", v2);
        t.decimal("un", un);
        t.decimal("vn", vn);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        // getClass is used instead of instanceof, so an instance of any subclass never equals an
        // instance of this class, even with the same values.
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_MapGrid2d that = (RawGLrop_MapGrid2d) obj;

        if (un != that.un) return false;
        if (vn != that.vn) return false;
        // Double.compare treats NaN as equal to NaN and +0.0 as different from -0.0, unlike ==,
        // which gives the opposite result in both cases.
        if (Double.compare(that.u1, u1) != 0) return false;
        if (Double.compare(that.u2, u2) != 0) return false;
        if (Double.compare(that.v1, v1) != 0) return false;
        return Double.compare(that.v2, v2) == 0;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        long temp;
        // -0.0 != +0.0 is false, so both zeros hash to 0 and the hash stays in line with equals.
        // For 1.0 the bits are 0x3FF0000000000000, and folding the high half into the low half
        // gives 0x3FF00000.
        temp = u1 != +0.0d ? Double.doubleToLongBits(u1) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = u2 != +0.0d ? Double.doubleToLongBits(u2) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = v1 != +0.0d ? Double.doubleToLongBits(v1) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = v2 != +0.0d ? Double.doubleToLongBits(v2) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + un;
        result = 31 * result + vn;
        return result;
    }
}
