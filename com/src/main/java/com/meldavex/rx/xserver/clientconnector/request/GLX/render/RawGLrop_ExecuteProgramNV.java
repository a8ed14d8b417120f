/*
 * Carries a decoded glExecuteProgramNV render command: two unsigned 32-bit words, target and id,
 * plus a float array of parameters. It builds a GLExecuteProgramNVRenderCmd from itself and prints
 * target and id in hex and the array in full for tracing.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLExecuteProgramNVRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glExecuteProgramNV render command: target, id, params.
 */
public class RawGLrop_ExecuteProgramNV extends RawGLRenderCmd {

    @CARD32
    public final int target;

    @CARD32
    public final int id;

    /**
     * No wire-size annotation fixes the length here, so it is whatever the decoder passed; the
     * constructor stores that array reference without copying, so later writes to it show through
     * this object.
     */
    public final float[] params;

    public RawGLrop_ExecuteProgramNV(GLXRenderOpcode code, int length, int target, int id, float[] params) {
        super(code, length);
        this.target = target;
        this.id = id;
        this.params = params;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLExecuteProgramNVRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glExecuteProgramNV");
        // Unsigned 32-bit fields go into a Java int, so values above 0x7FFFFFFF read as negative
        // ints; hex printing shows the raw bits.
        t.hexInt("target", target);
        t.hexInt("id", id);
        t.array("params", params);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_ExecuteProgramNV that = (RawGLrop_ExecuteProgramNV) o;

        return target == that.target
                && id == that.id
                && Arrays.equals(params, that.params);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + target;
        result = 31 * result + id;
        // Arrays.hashCode returns 0 for a null array and equal hashes for element-equal arrays,
        // which keeps hashCode in step with equals.
        result = 31 * result + Arrays.hashCode(params);
        return result;
    }
}
