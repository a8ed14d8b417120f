/*
 * Holds the decoded fields of a fog render request with one parameter name and one signed integer
 * value, beside the base class's opcode and length. createRealCmd passes the record to its
 * GLRenderCmd counterpart, trace prints pname in hex and param in decimal, and equals with
 * hashCode compare the base state plus both fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLFogiRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Fogi extends RawGLRenderCmd {

    @CARD32
    public final int pname;

    @INT32
    public final int param;

    public RawGLrop_Fogi(GLXRenderOpcode code, int length, int pname, int param) {
        super(code, length);
        this.pname = pname;
        this.param = param;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLFogiRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glFogi");
        t.hexInt("pname", pname);
        t.decimal("param", param);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_Fogi that = (RawGLrop_Fogi) o;

        return param == that.param && pname == that.pname;
    }

    @Override
    public int hashCode() {
        // Starts from the base hash and folds in each field as 31 * result + field; with a base
        // hash of 1, pname 2 and param 3 this gives 31 * 1 + 2 = 33, then 31 * 33 + 3 = 1026.
        int result = super.hashCode();
        result = 31 * result + pname;
        result = 31 * result + param;
        return result;
    }
}
