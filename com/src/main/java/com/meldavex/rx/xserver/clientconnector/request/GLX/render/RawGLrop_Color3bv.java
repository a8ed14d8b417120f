/*
 * Holds a decoded glColor3bv render command whose color is an array of signed bytes, declared on
 * the wire as three INT8 values. createRealCmd wraps this object in a new command, and trace
 * prints the array after the label. Equality and hashing compare the array's contents rather than
 * its identity.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLColor3bvRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glColor3bv render command: v.
 */
public class RawGLrop_Color3bv extends RawGLRenderCmd {

    /**
     * The annotation fixes the element count at three and the wire type at INT8.
     */
    @OBJECT_ARRAY(value = "3", rawType = WireTypeEnum.INT8)
    public final byte[] v;

    /**
     * The array is stored without copying, so later writes to it by the caller show up in this
     * command, its trace and its hash.
     */
    public RawGLrop_Color3bv(GLXRenderOpcode code, int length, byte[] v) {
        super(code, length);
        this.v = v;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        // A new command object is created on each call.
        return new GLColor3bvRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glColor3bv");
        t.array("v", v);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_Color3bv that = (RawGLrop_Color3bv) o;

        // Arrays.equals compares element by element, so two separate arrays holding the same three
        // bytes count as equal.
        return Arrays.equals(v, that.v);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Arrays.hashCode folds the contents, so equal arrays always add the same term to the
        // hash.
        result = 31 * result + Arrays.hashCode(v);
        return result;
    }
}
