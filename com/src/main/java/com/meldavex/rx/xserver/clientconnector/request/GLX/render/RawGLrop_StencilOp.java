/*
 * Carries the three action values of a glStencilOp render command (fail, zfail and zpass).
 * createRealCmd turns this object into a GLStencilOpRenderCmd by passing it to that command's
 * constructor. trace prints all three values through hexInt under the glStencilOp label, and
 * equals and hashCode extend the superclass versions with the same fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLStencilOpRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_StencilOp extends RawGLRenderCmd {

    @CARD32
    public final int fail;
    @CARD32
    public final int zfail;
    @CARD32
    public final int zpass;

    public RawGLrop_StencilOp(GLXRenderOpcode code, int length, int fail, int zfail, int zpass) {
        super(code, length);
        this.fail = fail;
        this.zfail = zfail;
        this.zpass = zpass;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLStencilOpRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        // All three values go through hexInt, in the same order as the fields are declared.
        t.label("glStencilOp");
        t.hexInt("fail", fail);
        t.hexInt("zfail", zfail);
        t.hexInt("zpass", zpass);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // A null argument or a different runtime class gives false before the superclass
        // comparison runs.
        if (!super.equals(o)) return false;

        RawGLrop_StencilOp that = (RawGLrop_StencilOp) o;

        if (fail != that.fail) return false;
        if (zfail != that.zfail) return false;
        if (zpass != that.zpass) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The running hash is multiplied by 31 before each field is added, so field order matters.
        // For a superclass hash of 0 and fail, zfail, zpass of 1, 2, 3, the result is
        // (1*31+2)*31+3 = 1026.
        int result = super.hashCode();
        result = 31 * result + fail;
        result = 31 * result + zfail;
        result = 31 * result + zpass;
        return result;
    }
}
