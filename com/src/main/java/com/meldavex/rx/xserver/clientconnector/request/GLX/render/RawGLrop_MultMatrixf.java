/*
 * Carries the matrix of a decoded glMultMatrixf render command as an array of 32-bit floats. It
 * builds a GLMultMatrixfRenderCmd from itself and prints every element for tracing.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLMultMatrixfRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glMultMatrixf render command: matrix.
 */
public class RawGLrop_MultMatrixf extends RawGLRenderCmd {

    /**
     * The annotation describes 16 FLOAT32 wire values, a 4x4 matrix. The constructor neither
     * checks the length nor copies the array, so the caller's reference is shared.
     */
    @OBJECT_ARRAY(value = "16", rawType = WireTypeEnum.FLOAT32)
    public final float[] matrix;

    public RawGLrop_MultMatrixf(GLXRenderOpcode code, int length, float[] matrix) {
        super(code, length);
        this.matrix = matrix;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLMultMatrixfRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glMultMatrixf");
        t.array("matrix", matrix);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_MultMatrixf that = (RawGLrop_MultMatrixf) o;

        // Arrays.equals compares elements by their floatToIntBits pattern: NaN equals NaN, 0.0f
        // differs from -0.0f, and two nulls are equal.
        return Arrays.equals(matrix, that.matrix);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Element order feeds the hash, because Arrays.hashCode multiplies by 31 before adding
        // each element's floatToIntBits.
        result = 31 * result + Arrays.hashCode(matrix);
        return result;
    }
}
