/*
 * Carries a decoded glVertexAttrib4Niv render command as an attribute index plus four 32-bit ints.
 * It does no work of its own: createRealCmd passes this object to GLVertexAttrib4NivRenderCmd, and
 * trace, equals and hashCode read the same two fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLVertexAttrib4NivRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glVertexAttrib4Niv render command: index, v.
 */
public class RawGLrop_VertexAttrib4Niv extends RawGLRenderCmd {

    @CARD32
    public final int index;

    /**
     * The annotation gives a count of 4 with INT32 elements, which matches the int[] type of the
     * field.
     */
    @OBJECT_ARRAY(value = "4", rawType = WireTypeEnum.INT32)
    public final int[] v;

    public RawGLrop_VertexAttrib4Niv(GLXRenderOpcode code, int length, int index, int[] v) {
        super(code, length);
        this.index = index;
        this.v = v;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLVertexAttrib4NivRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glVertexAttrib4Niv");
        t.hexInt("index", index);
        t.array("v", v);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The inherited state must match as well, so two commands with equal index and v can still
        // be unequal when super.equals says no.
        if (!super.equals(o)) return false;

        RawGLrop_VertexAttrib4Niv that = (RawGLrop_VertexAttrib4Niv) o;

        return index == that.index
                && Arrays.equals(v, that.v);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Worked example: with super.hashCode() = 7 and index = 2, result becomes 31 * 7 + 2 = 219
        // before v is mixed in.
        result = 31 * result + index;
        result = 31 * result + Arrays.hashCode(v);
        return result;
    }
}
