/*
 * Carries the matrix of a decoded glLoadMatrixf render command as an array of 32-bit floats. It
 * builds a GLLoadMatrixfRenderCmd from itself and prints every element for tracing.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLLoadMatrixfRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glLoadMatrixf render command: newMatrix.
 */
public class RawGLrop_LoadMatrixf extends RawGLRenderCmd {

    /**
     * The annotation describes 16 FLOAT32 wire values, the 4x4 matrix glLoadMatrixf takes. Nothing
     * here enforces that length, and the caller's array is stored without copying.
     */
    @OBJECT_ARRAY(value = "16", rawType = WireTypeEnum.FLOAT32)
    public final float[] newMatrix;

    public RawGLrop_LoadMatrixf(GLXRenderOpcode code, int length, float[] newMatrix) {
        super(code, length);
        this.newMatrix = newMatrix;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLLoadMatrixfRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glLoadMatrixf");
        t.array("newMatrix", newMatrix);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_LoadMatrixf that = (RawGLrop_LoadMatrixf) o;

        // Arrays.equals on float arrays compares elements by their floatToIntBits pattern, so NaN
        // matches NaN and 0.0f differs from -0.0f.
        return Arrays.equals(newMatrix, that.newMatrix);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each element's floatToIntBits is folded in order with multiplier 31 from a start of 1,
        // so transposed matrices usually hash differently.
        result = 31 * result + Arrays.hashCode(newMatrix);
        return result;
    }
}
