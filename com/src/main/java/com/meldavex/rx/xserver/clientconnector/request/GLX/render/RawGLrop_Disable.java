/*
 * Holds the capability operand of a decoded GL disable render command and turns it into the
 * command that runs it. createRealCmd passes this object to GLDisableRenderCmd. trace writes a
 * "glDisable" label followed by the capability. equals and hashCode combine the base-class state
 * with cap, so two decoded commands match only when both agree.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLDisableRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_Disable extends RawGLRenderCmd
{
    /**
     * specifies a symbolic constant indicating a GL capability
     */
    @NotNull
    public final RawGLConstant cap;

    public RawGLrop_Disable(GLXRenderOpcode code, int length, @NotNull RawGLConstant cap)
    {
        super(code, length);
        this.cap = cap;
    }

    @Override
    public GLRenderCmd createRealCmd()
    {
        // Passing this gives the new command access to cap and to the base-class fields.
        return new GLDisableRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t)
    {
        t.label("glDisable");
        cap.debugString(t, "capability");
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // Base-class state must match before cap is compared, and the getClass test above means a
        // subclass instance is never equal to this class.
        if (!super.equals(obj)) return false;

        RawGLrop_Disable that = (RawGLrop_Disable) obj;

        return cap.equals(that.cap);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + cap.hashCode();
        return result;
    }
}
