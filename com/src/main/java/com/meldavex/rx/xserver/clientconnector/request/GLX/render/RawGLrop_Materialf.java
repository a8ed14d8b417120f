/*
 * Holds one decoded GLX render command for glMaterialf: a face and a parameter name as raw 32-bit
 * ints, plus a single float value. createRealCmd wraps this object in GLMaterialfRenderCmd. trace
 * prints face and pname in hex and param as a float. equals and hashCode combine these fields with
 * the superclass's opcode and length.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLMaterialfRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Materialf extends RawGLRenderCmd {

    @CARD32
    public final int face;
    @CARD32
    public final int pname;
    @FLOAT32
    public final float param;

    /**
     * The face and pname ints are stored without being checked against any set of constants.
     */
    public RawGLrop_Materialf(GLXRenderOpcode code, int length, int face, int pname, float param) {
        super(code, length);
        this.face = face;
        this.pname = pname;
        this.param = param;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLMaterialfRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glMaterialf");

        // face and pname are traced in hex because they are GL constants that are easier to read
        // that way, while param is a value and is traced as a float.
        t.hexInt("face", face);
        t.hexInt("pname", pname);
        t.float32("param", param);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_Materialf that = (RawGLrop_Materialf) obj;

        if (face != that.face) return false;
        if (pname != that.pname) return false;
        // Float.compare makes a NaN param equal to another NaN, so a command carrying NaN still
        // equals itself.
        return Float.compare(that.param, param) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + face;
        result = 31 * result + pname;
        // Both +0.0f and -0.0f hash to 0, because -0.0f != +0.0f is false. Any other param uses
        // its raw float bits.
        result = 31 * result + (param != +0.0f ? Float.floatToIntBits(param) : 0);
        return result;
    }
}
