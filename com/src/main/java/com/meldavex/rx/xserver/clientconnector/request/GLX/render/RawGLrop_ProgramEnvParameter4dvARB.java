/*
 * Holds a decoded glProgramEnvParameter4dvARB render command: a target, a parameter index and four
 * double-precision values. createRealCmd passes this object to
 * GLProgramEnvParameter4dvARBRenderCmd, and trace prints target and index in hex followed by the
 * values. equals compares both ints and the params array by content.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLProgramEnvParameter4dvARBRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_ProgramEnvParameter4dvARB extends RawGLRenderCmd {
    /**
     * The annotation fixes the count at four FLOAT64 values, 32 bytes of wire data, independent of
     * the command length.
     */
    public final @OBJECT_ARRAY(value = "4", rawType = WireTypeEnum.FLOAT64) double[] params;
    public final @CARD32 int target;
    public final @CARD32 int index;

    public RawGLrop_ProgramEnvParameter4dvARB(GLXRenderOpcode opcode, int length, double[] params, int target, int index) {
        super(opcode, length);
        this.params = params;
        this.target = target;
        this.index = index;
    }

    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLProgramEnvParameter4dvARBRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glProgramEnvParameter4dvARB");
        t.hexInt("target", target);
        t.hexInt("index", index);
        t.array("params", params);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_ProgramEnvParameter4dvARB that = (RawGLrop_ProgramEnvParameter4dvARB) o;

        // Arrays.equals on double[] compares bit patterns through Double.doubleToLongBits, so NaN
        // matches NaN and 0.0 differs from -0.0.
        return index == that.index && target == that.target && Arrays.equals(params, that.params);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Target and index are folded in one step as 31 * target + index; with result = 1, target
        // = 2 and index = 3 this gives 31 + 62 + 3 = 96.
        result = 31 * result + 31 * target + index;
        result = 31 * result + Arrays.hashCode(params);
        return result;
    }
}
