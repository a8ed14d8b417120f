/*
 * Holds the decoded fields of one glUniformMatrix2x4fv GLX render operation: a location, a matrix
 * count, a transpose byte, three padding bytes and a flat float array of 2x4 matrices.
 * createRealCmd hands the record to GLUniformMatrix2x4fvRenderCmd, trace writes the fields with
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
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLUniformMatrix2x4fvRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_UniformMatrix2x4fv extends RawGLRenderCmd
{
    @INT32 public final int location;
    @CARD32 public final int count;
    /**
     * Kept as the raw byte. trace shows any nonzero value as true, but equals and hashCode tell
     * different nonzero values apart.
     */
    @ENUM(XBoolean.class) public final byte transpose;
    /**
     * Three pad bytes follow transpose. The static field carries no instance state and takes no
     * part in equals or hashCode.
     */
    @PAD8(3) private static final byte pad = 0;
    /**
     * Each matrix holds 2 * 4 floats, so a count of 2 gives sixteen elements.
     */
    @OBJECT_ARRAY(value = "that.count * 2 * 4", rawType = WireTypeEnum.FLOAT32) public final float[] value;

    public RawGLrop_UniformMatrix2x4fv(GLXRenderOpcode renderOpcode, int renderOpcodeExt, int location, int count, byte transpose,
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
        return new GLUniformMatrix2x4fvRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t)
    {
        t.label("glUniformMatrix2x4fv");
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

        RawGLrop_UniformMatrix2x4fv that = (RawGLrop_UniformMatrix2x4fv) o;
        // The getClass check above guarantees the cast succeeds. Arrays.equals then matches floats
        // by their bit patterns, so NaN equals NaN and the two zeros differ.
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
        // The sign of transpose carries into the hash, because the byte widens to int.
        result = 31 * result + transpose;
        result = 31 * result + Arrays.hashCode(value);
        return result;
    }
}
