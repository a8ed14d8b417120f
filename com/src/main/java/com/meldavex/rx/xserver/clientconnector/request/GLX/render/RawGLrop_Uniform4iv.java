/*
 * Holds the decoded fields of one glUniform4iv GLX render operation: a uniform location, a vector
 * count and a flat int array. createRealCmd hands the record to GLUniform4ivRenderCmd, trace
 * writes the fields to a debug builder, and equals and hashCode compare by value after the base
 * class's own checks. The fields are final and set once by the constructor.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLUniform4ivRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class RawGLrop_Uniform4iv extends RawGLRenderCmd
{
    @INT32 public final int location;
    @INT32 public final int count;
    /**
     * Each vector has four ints, so a count of 2 gives eight elements by the OBJECT_ARRAY
     * expression. The array reference is stored as passed.
     */
    @OBJECT_ARRAY(value = "that.count * 4", rawType = WireTypeEnum.INT32) public final int[] v;

    public RawGLrop_Uniform4iv(GLXRenderOpcode renderOpcode, int renderOpcodeExt, int location, int count, int[] v)
    {
        super(renderOpcode, renderOpcodeExt);
        this.location = location;
        this.count = count;
        this.v = v;
    }

    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLUniform4ivRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t)
    {
        t.label("glUniform4iv");
        t.decimal("location", location);
        t.decimal("count", count);
        t.array("v", v);
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_Uniform4iv that = (RawGLrop_Uniform4iv) o;
        // The int arrays are compared element by element through Arrays.equals, and
        // Arrays.hashCode below hashes the same contents, so equal records hash equally.
        return location == that.location &&
                count == that.count &&
                Arrays.equals(v, that.v);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + location;
        result = 31 * result + count;
        result = 31 * result + Arrays.hashCode(v);
        return result;
    }
}
