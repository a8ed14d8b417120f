/*
 * Holds the decoded fields of one glUniformMatrix2x3fv GLX render operation: a location, a matrix
 * count, a transpose byte, three padding bytes and a flat float array of 2x3 matrices.
 * createRealCmd hands the record to GLUniformMatrix2x3fvRenderCmd, trace writes the fields with
 * transpose shown as a boolean, and equals and hashCode compare the instance fields by value after
 * the base class's own checks.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLUniformMatrix2x3fvRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_UniformMatrix2x3fv extends RawGLRenderCmd
{
    @INT32 public final int location;
    @CARD32 public final int count;
    /**
     * The raw byte is stored. trace reports any nonzero value as true, while equals and hashCode
     * use the exact byte value.
     */
    @ENUM(XBoolean.class) public final byte transpose;
    /**
     * This marks three pad bytes following transpose. Being static, it is no part of the instance
     * and is skipped by equals and hashCode.
     */
    @PAD8(3) private static final byte pad = 0;
    /**
     * Each matrix holds 2 * 3 floats, so a count of 2 gives twelve elements and a count of 0 gives
     * an empty array.
     */
    @OBJECT_ARRAY(value = "that.count * 2 * 3", rawType = WireTypeEnum.FLOAT32) public final float[] value;

    public RawGLrop_UniformMatrix2x3fv(GLXRenderOpcode renderOpcode, int renderOpcodeExt, int location, int count, byte transpose,
                                       float[] value)
    {
        super(renderOpcode, renderOpcodeExt);
        this.location = location;
        this.count = count;
        this.transpose = transpose;
        this.value = value;
    }

    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLUniformMatrix2x3fvRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t)
    {
        t.label("glUniformMatrix2x3fv");
        t.decimal("location", location);
        t.decimal("count", count);
        t.tboolean("transpose", transpose != 0);
        t.array("value", value);
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_UniformMatrix2x3fv that = (RawGLrop_UniformMatrix2x3fv) o;
        // Arrays.equals compares the floats by their floatToIntBits values, so NaN matches NaN and
        // 0.0f differs from -0.0f, consistent with Arrays.hashCode below.
        return count == that.count &&
                location == that.location &&
                transpose == that.transpose &&
                Arrays.equals(value, that.value);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + location;
        result = 31 * result + count;
        // transpose widens to int with its sign before it is added.
        result = 31 * result + transpose;
        result = 31 * result + Arrays.hashCode(value);
        return result;
    }
}
