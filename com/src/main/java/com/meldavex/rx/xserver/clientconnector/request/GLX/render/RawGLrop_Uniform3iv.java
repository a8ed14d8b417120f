/*
 * Holds the decoded fields of one glUniform3iv GLX render operation: a uniform location, a vector
 * count and a flat int array. createRealCmd hands the whole record to GLUniform3ivRenderCmd, trace
 * writes each field to a debug builder, and equals and hashCode compare by value after the base
 * class's own checks. All fields are final and set once by the constructor.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLUniform3ivRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class RawGLrop_Uniform3iv extends RawGLRenderCmd
{
    @INT32 public final int location;
    @INT32 public final int count;
    /**
     * The OBJECT_ARRAY expression ties the element count to the count field: each vector has three
     * ints, so a count of 2 means six elements. The constructor keeps the reference it is given,
     * not a copy.
     */
    @OBJECT_ARRAY(value = "that.count * 3", rawType = WireTypeEnum.INT32) public final int[] v;

    public RawGLrop_Uniform3iv(GLXRenderOpcode renderOpcode, int renderOpcodeExt, int location, int count, int[] v)
    {
        super(renderOpcode, renderOpcodeExt);
        this.location = location;
        this.count = count;
        this.v = v;
    }

    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLUniform3ivRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t)
    {
        t.label("glUniform3iv");
        t.decimal("location", location);
        t.decimal("count", count);
        t.array("v", v);
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        // Using getClass rather than instanceof means an instance of a subclass never equals this
        // one, and the cast below is reached only after this check passes.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_Uniform3iv that = (RawGLrop_Uniform3iv) o;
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
        // Arrays.hashCode hashes by content, matching the content comparison of Arrays.equals, so
        // two records with equal arrays in separate objects get the same hash.
        result = 31 * result + Arrays.hashCode(v);
        return result;
    }
}
