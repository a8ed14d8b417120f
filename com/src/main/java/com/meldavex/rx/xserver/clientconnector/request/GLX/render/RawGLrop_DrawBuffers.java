/*
 * Holds a count n and the buffer enum values of a multiple-draw-buffer render command, builds a
 * GLDrawBuffersRenderCmd from them and traces the buffer list. n and the array are stored as
 * given. The annotation ties the array's element count to n and reads each element as a CARD32.
 * equals and hashCode include both n and the array contents.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLDrawBuffersRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_DrawBuffers extends RawGLRenderCmd
{
    /**
     * size of buffers array
     */
    @INT32 public final int n;

    /**
     * array of buffers to set
     */
    @OBJECT_ARRAY(value = "that.n", rawType = WireTypeEnum.CARD32)
    public final int[] buffers; //GLenum

    public RawGLrop_DrawBuffers(GLXRenderOpcode code, int length, int n, int[] buffers)
    {
        super(code, length);
        this.n = n;
        this.buffers = buffers;
    }

    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLDrawBuffersRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t)
    {
        t.label("glDrawBuffers");
        // Only the array is printed; n does not appear, so the array's own length decides how many
        // values the trace shows.
        t.array("buffers", buffers);
    }

    @Override
    public boolean equals(@Nullable Object obj)
    {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_DrawBuffers that = (RawGLrop_DrawBuffers) obj;

        // Arrays.equals matches by content, so two commands built from different int arrays
        // holding the same values compare equal.
        return n == that.n && Arrays.equals(buffers, that.buffers);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + n;
        // Arrays.hashCode hashes by content too, which keeps equal commands at equal hashes.
        result = 31 * result + Arrays.hashCode(buffers);
        return result;
    }
}
