/*
 * Holds one decoded GLX render command for glMaterialiv: a face and a parameter name as raw ints,
 * and an int array of parameters. createRealCmd passes this object to GLMaterialivRenderCmd. trace
 * prints face and pname in hex and then the array. equals and hashCode use the array's contents,
 * not its identity.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PNAME_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLMaterialivRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Materialiv extends RawGLRenderCmd {

    @CARD32
    public final int face;
    @CARD32
    public final int pname;
    /**
     * The annotation expression here is that.pname, with no .value, because pname is a plain int
     * and not a RawGLConstant as in the float vector variant.
     */
    @PNAME_ARRAY(value = "that.pname", rawType = WireTypeEnum.INT32)
    public final int[] params;

    public RawGLrop_Materialiv(GLXRenderOpcode code, int length, int face, int pname, int[] params) {
        super(code, length);
        this.face = face;
        this.pname = pname;
        this.params = params;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLMaterialivRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glMaterialiv");

        t.hexInt("face", face);
        t.hexInt("pname", pname);
        // The array is printed in full.
        t.array("params", params);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_Materialiv that = (RawGLrop_Materialiv) obj;

        if (face != that.face) return false;
        if (pname != that.pname) return false;
        return Arrays.equals(params, that.params);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + face;
        result = 31 * result + pname;
        // Arrays.hashCode returns 0 for a null array, so this matches the explicit null check in
        // the float vector variant without needing one.
        result = 31 * result + Arrays.hashCode(params);
        return result;
    }
}
