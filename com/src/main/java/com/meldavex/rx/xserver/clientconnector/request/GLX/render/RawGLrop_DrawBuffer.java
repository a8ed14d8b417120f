/*
 * Wraps the single mode operand of a draw-buffer render command, held as a RawGLConstant. It
 * converts this into a GLDrawBufferRenderCmd and traces it under the "glDrawBuffer" label. equals
 * and hashCode depend on the base-class state and on mode.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLDrawBufferRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_DrawBuffer extends RawGLRenderCmd
{
    @NotNull public final RawGLConstant mode; //GLenum

    public RawGLrop_DrawBuffer(GLXRenderOpcode code, int length, @NotNull RawGLConstant mode)
    {
        super(code, length);
        this.mode = mode;
    }

    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLDrawBufferRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t)
    {
        t.label("glDrawBuffer");
        mode.debugString(t, "mode");
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_DrawBuffer that = (RawGLrop_DrawBuffer) obj;

        // mode is declared non-null, so it is dereferenced without a check; equality rests on
        // RawGLConstant.equals.
        return mode.equals(that.mode);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Hashing through mode.hashCode keeps the hash consistent with the mode.equals test above.
        result = 31 * result + mode.hashCode();
        return result;
    }
}
