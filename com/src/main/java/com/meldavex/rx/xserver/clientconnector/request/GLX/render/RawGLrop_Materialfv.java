/*
 * Holds one decoded GLX render command for glMaterialfv: face and pname wrapped as RawGLConstant
 * objects, plus a float array of parameters. createRealCmd passes this object to
 * GLMaterialfvRenderCmd. trace lets each constant print itself and then prints the array. equals
 * compares the array by content, and hashCode accepts a null array.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.PNAME_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLMaterialfvRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_Materialfv extends RawGLRenderCmd {

    @NotNull
    public final RawGLConstant face;
    @NotNull
    public final RawGLConstant pname;
    /**
     * The annotation links the length of params to the expression that.pname.value, so how many
     * floats are read depends on the pname constant. params keeps the caller's array reference.
     */
    @PNAME_ARRAY(value = "that.pname.value", rawType = WireTypeEnum.FLOAT32)
    public final float[] params;

    /**
     * face and pname must not be null, because equals, hashCode and trace call methods on them
     * without checking.
     */
    public RawGLrop_Materialfv(GLXRenderOpcode code, int length, @NotNull RawGLConstant face, @NotNull RawGLConstant pname, float[] params) {
        super(code, length);

        this.face = face;
        this.pname = pname;
        this.params = params;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLMaterialfvRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glMaterialfv");

        // RawGLConstant formats its own value under the given label, so the trace output depends
        // on that class.
        face.debugString(t, "face");
        pname.debugString(t, "pname");
        t.array("params", params);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_Materialfv that = (RawGLrop_Materialfv) obj;

        if (!face.equals(that.face)) return false;
        if (!pname.equals(that.pname)) return false;
        // Arrays.equals compares element by element and treats two null arrays as equal.
        return Arrays.equals(params, that.params);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + face.hashCode();
        result = 31 * result + pname.hashCode();
        // A null params adds 0. Otherwise the hash comes from the array's contents, which matches
        // the content comparison in equals.
        result = 31 * result + (params != null ? Arrays.hashCode(params) : 0);
        return result;
    }
}
