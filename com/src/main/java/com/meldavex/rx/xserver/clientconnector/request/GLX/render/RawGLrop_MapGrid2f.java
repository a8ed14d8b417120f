/*
 * Holds one decoded GLX render command for glMapGrid2f: int step counts un and vn, and float
 * ranges u1 to u2 and v1 to v2, all final. createRealCmd passes this object to
 * GLMapGrid2fRenderCmd. trace writes the values for protocol debugging, and equals and hashCode
 * extend the superclass's opcode and length checks with all six fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLMapGrid2fRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_MapGrid2f extends RawGLRenderCmd {
    /**
     * Fields run un, u1, u2, vn, v1, v2, each count before its range, while the double variant
     * puts the four ranges first. The constructor parameters and trace follow this same order, so
     * all three must change together.
     */
    @INT32
    public final int un;
    @FLOAT32
    public final float u1;
    @FLOAT32
    public final float u2;
    @INT32
    public final int vn;
    @FLOAT32
    public final float v1;
    @FLOAT32
    public final float v2;

    public RawGLrop_MapGrid2f(GLXRenderOpcode code, int length, int un, float u1, float u2, int vn, float v1, float v2) {
        super(code, length);
        this.un = un;
        this.u1 = u1;
        this.u2 = u2;
        this.vn = vn;
        this.v1 = v1;
        this.v2 = v2;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLMapGrid2fRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glMapGrid2f");
        t.decimal("un", un);
        t.float32("u1", u1);
        t.float32("u2", u2);
        t.decimal("vn", vn);
        t.float32("v1", v1);
        t.float32("v2", v2);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        // Because of the getClass check, this command never equals a RawGLrop_MapGrid2d, even when
        // the numbers match.
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_MapGrid2f that = (RawGLrop_MapGrid2f) obj;

        if (un != that.un) return false;
        if (vn != that.vn) return false;
        // Float.compare makes NaN equal to NaN and keeps +0.0f apart from -0.0f.
        if (Float.compare(that.u1, u1) != 0) return false;
        if (Float.compare(that.u2, u2) != 0) return false;
        if (Float.compare(that.v1, v1) != 0) return false;
        return Float.compare(that.v2, v2) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + un;
        // Both zeros hash to 0 because -0.0f != +0.0f is false. Any other value uses its raw bits,
        // so 1.0f adds 0x3F800000.
        result = 31 * result + (u1 != +0.0f ? Float.floatToIntBits(u1) : 0);
        result = 31 * result + (u2 != +0.0f ? Float.floatToIntBits(u2) : 0);
        result = 31 * result + vn;
        result = 31 * result + (v1 != +0.0f ? Float.floatToIntBits(v1) : 0);
        result = 31 * result + (v2 != +0.0f ? Float.floatToIntBits(v2) : 0);
        return result;
    }
}
