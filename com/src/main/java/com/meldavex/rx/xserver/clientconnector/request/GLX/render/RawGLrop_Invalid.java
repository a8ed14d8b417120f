/*
 * Carries a decoded render command traced under the label glInvalid, holding a raw int array v. It
 * builds a GLInvalidRenderCmd from itself and prints the whole array for tracing.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLInvalidRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glInvalid render command: v.
 */
public class RawGLrop_Invalid extends RawGLRenderCmd {

    /**
     * No wire-size annotation fixes the length, and the constructor stores the given array
     * reference without copying it.
     */
    public final int[] v;

    public RawGLrop_Invalid(GLXRenderOpcode code, int length, int[] v) {
        super(code, length);
        this.v = v;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLInvalidRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glInvalid");
        t.array("v", v);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_Invalid that = (RawGLrop_Invalid) o;

        // Arrays.equals compares element by element, and two null arrays count as equal.
        return Arrays.equals(v, that.v);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // For v = {1, 2}, Arrays.hashCode gives 31*(31*1+1)+2 = 994, and null gives 0.
        result = 31 * result + Arrays.hashCode(v);
        return result;
    }
}
