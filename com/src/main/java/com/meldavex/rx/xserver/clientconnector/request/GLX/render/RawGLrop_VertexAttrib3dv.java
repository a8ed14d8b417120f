/*
 * Holds one decoded glVertexAttrib3dv render command, an array of doubles and an attribute index,
 * and turns it into an executable command, a debug trace, or content-based equality and hashing.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLVertexAttrib3dvRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glVertexAttrib3dv render command: v, index.
 */
public class RawGLrop_VertexAttrib3dv extends RawGLRenderCmd {

    /**
     * Stored by reference, not copied, and not checked against the annotated length 3, so later
     * writes to the array change what equals, hashCode and trace report.
     */
    @OBJECT_ARRAY(value = "3", rawType = WireTypeEnum.FLOAT64)
    public final double[] v;

    @CARD32
    public final int index;

    public RawGLrop_VertexAttrib3dv(GLXRenderOpcode code, int length, double[] v, int index) {
        super(code, length);
        this.v = v;
        this.index = index;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLVertexAttrib3dvRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glVertexAttrib3dv");
        // Trace order follows field order: the array first, then the index in hex.
        t.array("v", v);
        t.hexInt("index", index);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_VertexAttrib3dv that = (RawGLrop_VertexAttrib3dv) o;

        // Double elements compare by their bits under Arrays.equals, so NaN matches NaN and 0.0
        // differs from -0.0.
        return Arrays.equals(v, that.v)
                && index == that.index;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Arrays.hashCode(v);
        result = 31 * result + index;
        return result;
    }
}
