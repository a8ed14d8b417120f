/*
 * Carries one decoded glMultiTexCoord4dv render command, four double coordinates plus a target, on
 * top of the opcode and length held by the base class. Here v comes before target everywhere: in
 * the fields, the constructor, trace, equals and hashCode. createRealCmd wraps this object in
 * GLMultiTexCoord4dvRenderCmd, and the other methods read only the stored fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLMultiTexCoord4dvRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glMultiTexCoord4dv render command: v, target.
 */
public class RawGLrop_MultiTexCoord4dv extends RawGLRenderCmd {

    /**
     * Declared as four FLOAT64 wire elements; the constructor stores the caller's array itself
     * rather than a copy.
     */
    @OBJECT_ARRAY(value = "4", rawType = WireTypeEnum.FLOAT64)
    public final double[] v;

    @CARD32
    public final int target;

    public RawGLrop_MultiTexCoord4dv(GLXRenderOpcode code, int length, double[] v, int target) {
        super(code, length);
        this.v = v;
        this.target = target;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        // Every call builds a new command object, so two calls yield two distinct instances.
        return new GLMultiTexCoord4dvRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glMultiTexCoord4dv");
        t.array("v", v);
        t.hexInt("target", target);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_MultiTexCoord4dv that = (RawGLrop_MultiTexCoord4dv) o;

        // Arrays.equals compares doubles as Double.equals does, so NaN matches NaN and 0.0 does
        // not match -0.0.
        return Arrays.equals(v, that.v)
                && target == that.target;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Every field that equals compares is hashed here, and Arrays.hashCode works from the same
        // double bit patterns, so objects that equals accepts always hash alike.
        result = 31 * result + Arrays.hashCode(v);
        result = 31 * result + target;
        return result;
    }
}
