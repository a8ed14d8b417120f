/*
 * Carries a decoded glMultiTexCoord3iv render command: an unsigned 32-bit texture target and an
 * int array of coordinates. It builds a GLMultiTexCoord3ivRenderCmd from itself and prints the
 * target in hex and the coordinates in full for tracing.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLMultiTexCoord3ivRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glMultiTexCoord3iv render command: target, v.
 */
public class RawGLrop_MultiTexCoord3iv extends RawGLRenderCmd {

    /**
     * Unsigned on the wire but held in a signed int, so values above 0x7FFFFFFF read as negative
     * in Java.
     */
    @CARD32
    public final int target;

    /**
     * The annotation describes three INT32 values. Nothing here enforces that length, and the
     * caller's array is stored without copying.
     */
    @OBJECT_ARRAY(value = "3", rawType = WireTypeEnum.INT32)
    public final int[] v;

    public RawGLrop_MultiTexCoord3iv(GLXRenderOpcode code, int length, int target, int[] v) {
        super(code, length);
        this.target = target;
        this.v = v;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLMultiTexCoord3ivRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glMultiTexCoord3iv");
        t.hexInt("target", target);
        t.array("v", v);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_MultiTexCoord3iv that = (RawGLrop_MultiTexCoord3iv) o;

        // Both the target and the coordinates must match; Arrays.equals compares the ints element
        // by element and treats two nulls as equal.
        return target == that.target
                && Arrays.equals(v, that.v);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + target;
        // For v = {1, 2, 3}, Arrays.hashCode goes 1 → 32 → 994 → 31*994+3 = 30817, and this is
        // added after 31 times the running value.
        result = 31 * result + Arrays.hashCode(v);
        return result;
    }
}
