/*
 * Holds the decoded fields of a fog render request that carries a parameter name and a float
 * array, alongside the opcode and length kept by the base class. The constructor fills it,
 * createRealCmd hands it to the matching GLRenderCmd, trace prints it for protocol debugging, and
 * equals with hashCode give value equality over the base state and both fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PNAME_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLFogfvRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Fogfv extends RawGLRenderCmd {

    @CARD32
    public final int pname;

    /**
     * The annotation links this array to the pname field through the expression "that.pname" and
     * marks each element as FLOAT32; the constructor keeps the caller's array reference.
     */
    @PNAME_ARRAY(value = "that.pname", rawType = WireTypeEnum.FLOAT32)
    public final float[] params;

    public RawGLrop_Fogfv(GLXRenderOpcode code, int length, int pname, float[] params) {
        super(code, length);
        this.pname = pname;
        this.params = params;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLFogfvRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glFogfv");
        t.hexInt("pname", pname);
        t.array("params", params);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_Fogfv that = (RawGLrop_Fogfv) o;

        // Arrays.equals compares contents, so two records with equal floats match even when they
        // hold different array objects.
        return pname == that.pname && Arrays.equals(params, that.params);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + pname;
        result = 31 * result + Arrays.hashCode(params);
        return result;
    }
}
