/*
 * Holds the decoded fields of a glSharpenTexFunc render command (a target, a count n and a float
 * array) and turns them into a GLSharpenTexFuncRenderCmd: createRealCmd passes this object to that
 * command's constructor. trace writes the same fields to a ProtocolDebugBuilder under the
 * glSharpenTexFunc label. equals and hashCode cover the superclass state plus all three fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLSharpenTexFuncRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_SharpenTexFunc extends RawGLRenderCmd {

    @CARD32
    public final int target;
    @INT32
    public final int n;
    /**
     * The annotation sizes points by the expression that.n*2, so n = 4 names 8 FLOAT32 values. The
     * constructor stores the array it is given.
     */
    @OBJECT_ARRAY(value = "that.n*2", rawType = WireTypeEnum.FLOAT32)
    public final float[] points;

    public RawGLrop_SharpenTexFunc(GLXRenderOpcode code, int length, int target, int n, float[] points) {
        super(code, length);
        this.target = target;
        this.n = n;
        this.points = points;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLSharpenTexFuncRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glSharpenTexFunc");
        t.hexInt("target", target);
        t.decimal("n", n);
        t.array("points", points);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_SharpenTexFunc that = (RawGLrop_SharpenTexFunc) o;

        if (n != that.n) return false;
        if (target != that.target) return false;
        // Arrays.equals compares floats by bit pattern, element by element. So NaN matches NaN,
        // 0.0f does not match -0.0f, and two null arrays count as equal.
        if (!Arrays.equals(points, that.points)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + target;
        result = 31 * result + n;
        // Arrays.hashCode gives 0 for a null array, which keeps hashCode in step with the null
        // handling in equals.
        result = 31 * result + Arrays.hashCode(points);
        return result;
    }
}
