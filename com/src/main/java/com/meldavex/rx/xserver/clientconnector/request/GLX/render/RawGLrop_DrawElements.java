/*
 * Holds the decoded operands of an indexed draw render command: a 64-bit offset to the indices
 * plus the mode, count and type arguments. createRealCmd passes this object to
 * GLDrawElementsRenderCmd. trace prints mode in hex, and the offset, count and type in decimal.
 * equals compares all four fields and the base-class state, and hashCode folds them in declaration
 * order.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT64;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLDrawElementsRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_DrawElements extends RawGLRenderCmd
{
    /**
     * offset of the indices
     */
    @INT64 public final long indicesOffset;

    /**
     * glDrawElements mode argument
     */
    @CARD32 public final int mode;

    /**
     * glDrawElements count argument
     */
    @CARD32 public final int count;

    /**
     * glDrawElements type argument
     */
    @CARD32 public final int type;

    public RawGLrop_DrawElements(GLXRenderOpcode code, int length, long indicesOffset, int mode, int count, int type)
    {
        super(code, length);
        this.indicesOffset = indicesOffset;
        this.mode = mode;
        this.count = count;
        this.type = type;
    }

    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLDrawElementsRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t)
    {
        t.label("glDrawElements");
        t.decimal("indecies_offset", indicesOffset);
        t.hexInt("mode", mode);
        t.decimal("count", count);
        t.decimal("type", type);
    }

    @Override
    public boolean equals(@Nullable Object obj)
    {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_DrawElements that = (RawGLrop_DrawElements) obj;

        // The comparison order differs from the declaration order, but && makes the result
        // independent of that order.
        return count == that.count &&
                indicesOffset == that.indicesOffset &&
                mode == that.mode &&
                type == that.type;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // XOR of the high and low halves folds the long into an int as Long.hashCode does; for
        // example 0x100000002 gives 1 ^ 2 = 3, whereas a bare cast would keep only the low half,
        // 2.
        result = 31 * result + (int) (indicesOffset ^ (indicesOffset >>> 32));
        result = 31 * result + mode;
        result = 31 * result + count;
        result = 31 * result + type;
        return result;
    }
}
