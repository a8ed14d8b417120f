/*
 * Holds a decoded glProgramLocalParameter4dvARB render command: four double-precision values plus
 * a target and a parameter index. createRealCmd passes this object to
 * GLProgramLocalParameter4dvARBRenderCmd, and trace prints target and index in hex before the
 * values. Fields and constructor arguments list params first, ahead of target and index.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLProgramLocalParameter4dvARBRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Request type object for glProgramLocalParameter4dvARB render command over GLX protocol
 */
public class RawGLrop_ProgramLocalParameter4dvARB extends RawGLRenderCmd {
    /**
     * The annotation fixes the count at four FLOAT64 values, 32 bytes of wire data, independent of
     * the command length.
     */
    public final @OBJECT_ARRAY(value = "4", rawType = WireTypeEnum.FLOAT64) double[] params;
    public final @CARD32 int target;
    public final @CARD32 int index;

    public RawGLrop_ProgramLocalParameter4dvARB(GLXRenderOpcode opcode, int length, double[] params, int target, int index) {
        super(opcode, length);
        this.params = params;
        this.target = target;
        this.index = index;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLProgramLocalParameter4dvARBRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glProgramLocalParameter4dvARB");
        t.hexInt("target", target);
        t.hexInt("index", index);
        t.array("params", params);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_ProgramLocalParameter4dvARB that = (RawGLrop_ProgramLocalParameter4dvARB) o;

        // Arrays.equals on double[] compares bit patterns through Double.doubleToLongBits, so NaN
        // matches NaN and 0.0 differs from -0.0.
        return index == that.index && target == that.target && Arrays.equals(params, that.params);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each field is folded in turn; with result = 1, target = 2 and index = 3 this gives 33,
        // then 33 * 31 + 3 = 1026 before the params hash is added.
        result = 31 * result + target;
        result = 31 * result + index;
        result = 31 * result + Arrays.hashCode(params);
        return result;
    }
}
