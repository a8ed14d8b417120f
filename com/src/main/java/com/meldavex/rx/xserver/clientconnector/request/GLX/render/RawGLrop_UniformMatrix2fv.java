/*
 * Holds the decoded fields of one glUniformMatrix2fv GLX render operation: a location, a matrix
 * count, a transpose byte, three padding bytes and a flat float array of 2x2 matrices.
 * createRealCmd passes the record to GLUniformMatrix2fvRenderCmd, and trace prints transpose as a
 * boolean. equals and hashCode compare the instance fields by value after the base class's own
 * checks.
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
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLUniformMatrix2fvRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_UniformMatrix2fv extends RawGLRenderCmd
{
    @INT32 public final int location;
    @CARD32 public final int count;
    /**
     * The raw byte is kept. trace reports any nonzero value as true, but equals and hashCode use
     * the byte itself, so records with transpose 1 and 2 differ even though both trace as true.
     */
    @ENUM(XBoolean.class) public final byte transpose;
    /**
     * The PAD8(3) annotation places three pad bytes after the single transpose byte. Because the
     * field is static, it adds no per-instance state and plays no part in equals or hashCode.
     */
    @PAD8(3) private static final byte pad = 0;
    /**
     * Each matrix has 2 * 2 floats, so a count of 3 gives twelve elements.
     */
    @OBJECT_ARRAY(value = "that.count * 2 * 2", rawType = WireTypeEnum.FLOAT32) public final float[] value;

    public RawGLrop_UniformMatrix2fv(GLXRenderOpcode renderOpcode, int renderOpcodeExt, int location, int count, byte transpose, float[] value)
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
        return new GLUniformMatrix2fvRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t)
    {
        t.label("glUniformMatrix2fv");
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

        RawGLrop_UniformMatrix2fv that = (RawGLrop_UniformMatrix2fv) o;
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
        // The byte widens to int with its sign, so a transpose byte of -1 adds -1 to the hash.
        result = 31 * result + transpose;
        result = 31 * result + Arrays.hashCode(value);
        return result;
    }
}
