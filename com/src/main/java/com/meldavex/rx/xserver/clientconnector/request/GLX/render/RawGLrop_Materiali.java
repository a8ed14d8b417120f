/*
 * Holds one decoded GLX render command for glMateriali: a face, a parameter name and one int
 * value, all stored as plain ints. createRealCmd passes this object to GLMaterialiRenderCmd. trace
 * prints the values, and equals and hashCode add all three fields to the superclass's opcode and
 * length.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLMaterialiRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Materiali extends RawGLRenderCmd {

    @CARD32
    public final int face;
    @CARD32
    public final int pname;
    @INT32
    public final int param;

    /**
     * The three ints are stored exactly as passed in, with no range checks.
     */
    public RawGLrop_Materiali(GLXRenderOpcode code, int length, int face, int pname, int param) {
        super(code, length);
        this.face = face;
        this.pname = pname;
        this.param = param;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLMaterialiRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glMateriali");

        t.hexInt("face", face);
        t.hexInt("pname", pname);
        // param is traced in decimal, unlike face and pname, which are traced in hex as GL
        // constants.
        t.decimal("param", param);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_Materiali that = (RawGLrop_Materiali) obj;

        // equals checks param before pname, while hashCode folds in face, pname and then param.
        // Since every field is checked either way, the order does not change the result.
        if (face != that.face) return false;
        if (param != that.param) return false;
        return pname == that.pname;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + face;
        result = 31 * result + pname;
        // Because only ints are combined, the result wraps around on overflow with no error.
        result = 31 * result + param;
        return result;
    }
}
