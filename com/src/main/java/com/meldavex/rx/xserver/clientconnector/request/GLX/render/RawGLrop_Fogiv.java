/*
 * Holds the decoded fields of a fog render request carrying a parameter name and an integer array,
 * alongside the base class's opcode and length. createRealCmd hands the record to its GLRenderCmd
 * counterpart, trace prints pname in hex and then the array, and equals with hashCode give value
 * equality over the base state and both fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PNAME_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLFogivRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Fogiv extends RawGLRenderCmd {

    @CARD32
    public final int pname;

    /**
     * Linked to pname through "that.pname" with INT32 elements; the stored reference is the
     * caller's array, so later changes to that array show through here.
     */
    @PNAME_ARRAY(value = "that.pname", rawType = WireTypeEnum.INT32)
    public final int[] params;

    public RawGLrop_Fogiv(GLXRenderOpcode code, int length, int pname, int[] params) {
        super(code, length);
        this.pname = pname;
        this.params = params;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLFogivRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glFogiv");
        t.hexInt("pname", pname);
        t.array("params", params);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_Fogiv that = (RawGLrop_Fogiv) o;

        return pname == that.pname && Arrays.equals(params, that.params);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + pname;
        // A null array adds 0, the same value Arrays.hashCode gives for null, so the hash stays
        // consistent with Arrays.equals treating two null arrays as equal.
        result = 31 * result + (params != null ? Arrays.hashCode(params) : 0);
        return result;
    }
}
