/*
 * Carries the two 32-bit operands, array and index, of a disable-vertex-attribute-array render
 * command. It turns them into a GLDisableVertexAttribArrayRenderCmd and prints them for protocol
 * tracing, array in hex and index in decimal. Equality and hashing cover the base-class state plus
 * both operands.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLDisableVertexAttribArrayRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_DisableVertexAttribArray extends RawGLRenderCmd
{
    /**
     * Both operands are Java ints, so a CARD32 value of 2^31 or more is held as a negative number;
     * the == comparisons in equals are unaffected by this.
     */
    @CARD32 public final int array;
    @CARD32 public final int index;

    public RawGLrop_DisableVertexAttribArray(GLXRenderOpcode code, int length, int array, int index)
    {
        super(code, length);
        this.array = array;
        this.index = index;
    }

    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLDisableVertexAttribArrayRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t)
    {
        t.label("glDisableVertexAttribArray");
        t.hexInt("array", array);
        t.decimal("index", index);
    }

    @Override
    public boolean equals(@Nullable Object obj)
    {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_DisableVertexAttribArray that = (RawGLrop_DisableVertexAttribArray) obj;

        return array == that.array && index == that.index;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Each field is folded in with the multiplier 31 in declaration order; with a base hash of
        // 1, array 2 and index 3 the result is (31*1+2)*31+3 = 1026.
        result = 31 * result + array;
        result = 31 * result + index;
        return result;
    }
}
