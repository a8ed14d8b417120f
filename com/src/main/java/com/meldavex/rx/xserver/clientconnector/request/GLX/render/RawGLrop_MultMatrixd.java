/*
 * Carries the matrix of a decoded glMultMatrixd render command as an array of 64-bit doubles. It
 * builds a GLMultMatrixdRenderCmd from itself and prints every element for tracing.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLMultMatrixdRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glMultMatrixd render command: matrix.
 */
public class RawGLrop_MultMatrixd extends RawGLRenderCmd {

    /**
     * The annotation describes 16 FLOAT64 wire values, a 4x4 matrix. The constructor neither
     * checks the length nor copies the array, so the caller's reference is shared.
     */
    @OBJECT_ARRAY(value = "16", rawType = WireTypeEnum.FLOAT64)
    public final double[] matrix;

    public RawGLrop_MultMatrixd(GLXRenderOpcode code, int length, double[] matrix) {
        super(code, length);
        this.matrix = matrix;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLMultMatrixdRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glMultMatrixd");
        t.array("matrix", matrix);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_MultMatrixd that = (RawGLrop_MultMatrixd) o;

        // Arrays.equals compares element by element with Double.equals semantics: NaN equals NaN,
        // 0.0 differs from -0.0, and two nulls are equal.
        return Arrays.equals(matrix, that.matrix);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Element order feeds the hash, because Arrays.hashCode multiplies the running value by 31
        // before adding each element's Double.hashCode.
        result = 31 * result + Arrays.hashCode(matrix);
        return result;
    }
}
