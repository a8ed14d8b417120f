/*
 * Holds a decoded glProgramEnvParameter4fvARB render command: a target, a parameter index and four
 * single-precision values. createRealCmd passes this object to
 * GLProgramEnvParameter4fvARBRenderCmd, while trace prints target and index in hex and then the
 * four floats. equals and hashCode both cover target, index and params, so commands that compare
 * equal also hash alike.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLProgramEnvParameter4fvARBRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_ProgramEnvParameter4fvARB extends RawGLRenderCmd {
    public final @CARD32 int target;
    public final @CARD32 int index;
    /**
     * The annotation fixes the count at four FLOAT32 values, 16 bytes of wire data, independent of
     * the command length.
     */
    public final @OBJECT_ARRAY(value = "4", rawType = WireTypeEnum.FLOAT32) float[] params;

    public RawGLrop_ProgramEnvParameter4fvARB(GLXRenderOpcode opcode, int length, int target, int index, float[] params) {
        super(opcode, length);
        this.target = target;
        this.index = index;
        this.params = params;
    }

    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLProgramEnvParameter4fvARBRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glProgramEnvParameter4fvARB");
        t.hexInt("target", target);
        t.hexInt("index", index);
        t.array("params", params);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_ProgramEnvParameter4fvARB that = (RawGLrop_ProgramEnvParameter4fvARB) o;

        // Arrays.equals on float[] compares bit patterns, so a NaN parameter matches another NaN
        // and 0.0f differs from -0.0f.
        return index == that.index && target == that.target && Arrays.equals(params, that.params);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each field is folded in turn; with result = 1, target = 2 and index = 3 this step gives
        // 31 + 2 = 33, and the next gives 33 * 31 + 3 = 1026 before params is mixed in.
        result = 31 * result + target;
        result = 31 * result + index;
        result = 31 * result + Arrays.hashCode(params);
        return result;
    }
}
