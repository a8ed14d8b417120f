/*
 * Represents one decoded glPointParameterfvARB render command, a parameter name plus a float array
 * of any length, layered on the base class's opcode and length. The object is filled once by its
 * constructor; createRealCmd gives it to GLPointParameterfvARBRenderCmd, and trace, equals and
 * hashCode read pname and params in that order.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLPointParameterfvARBRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glPointParameterfvARB render command: pname, params.
 */
public class RawGLrop_PointParameterfvARB extends RawGLRenderCmd {

    @CARD32
    public final int pname;

    /**
     * Its length is set by the array passed in, which is kept by reference, so later writes to it
     * show through here.
     */
    public final float[] params;

    public RawGLrop_PointParameterfvARB(GLXRenderOpcode code, int length, int pname, float[] params) {
        super(code, length);
        this.pname = pname;
        this.params = params;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLPointParameterfvARBRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glPointParameterfvARB");
        t.hexInt("pname", pname);
        // params is traced as a whole array after the hex pname.
        t.array("params", params);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_PointParameterfvARB that = (RawGLrop_PointParameterfvARB) o;

        // Float elements are compared bitwise as Float.equals does, so NaN matches NaN and 0.0f
        // differs from -0.0f.
        return pname == that.pname
                && Arrays.equals(params, that.params);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + pname;
        // For params = {1.0f}, Arrays.hashCode gives 31 + 0x3F800000, added to 31 * (31*h +
        // pname).
        result = 31 * result + Arrays.hashCode(params);
        return result;
    }
}
