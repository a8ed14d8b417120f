/*
 * Holds one decoded glEnable render command, whose only operand is a GL constant wrapper.
 * createRealCmd builds a GLEnableRenderCmd from this object, and trace prints the constant.
 * Equality and hashing delegate to that wrapper's own methods.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLEnableRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_Enable extends RawGLRenderCmd {
    /**
     * Non-null by annotation; equals, hashCode and trace all call methods on it without a null
     * check.
     */
    @NotNull  public final RawGLConstant cap;

    public RawGLrop_Enable(GLXRenderOpcode code, int length, @NotNull RawGLConstant cap) {
        super(code, length);
        this.cap = cap;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLEnableRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glEnable");
        // The constant formats itself under the name "capability".
        cap.debugString(t, "capability");
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_Enable that = (RawGLrop_Enable) obj;

        return cap.equals(that.cap);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + cap.hashCode();
        return result;
    }
}
