/*
 * Holds one decoded GLX render command for glMatrixMode, whose only value is a RawGLConstant mode.
 * createRealCmd passes this object to GLMatrixModeRenderCmd. trace lets the constant print itself,
 * and equals and hashCode add mode to the superclass's opcode and length.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLMatrixModeRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_MatrixMode extends RawGLRenderCmd {

    /**
     * Must not be null, because equals, hashCode and trace all call methods on mode directly.
     */
    @NotNull
    public final RawGLConstant mode;

    public RawGLrop_MatrixMode(GLXRenderOpcode code, int length, @NotNull RawGLConstant mode) {
        super(code, length);
        this.mode = mode;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLMatrixModeRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glMatrixMode");
        mode.debugString(t, "mode");
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_MatrixMode that = (RawGLrop_MatrixMode) obj;

        // Equality depends on RawGLConstant.equals, so two commands match only if that class
        // considers their modes equal.
        return mode.equals(that.mode);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + mode.hashCode();
        return result;
    }
}
