/*
 * Carries the one signed 32-bit argument of a decoded glEvalPoint1 render command. It wraps itself
 * in a GLEvalPoint1RenderCmd to run and prints its label and argument for protocol tracing.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLEvalPoint1RenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glEvalPoint1 render command: i.
 */
public class RawGLrop_EvalPoint1 extends RawGLRenderCmd {

    /**
     * Signed 32-bit wire value, printed in decimal by trace.
     */
    @INT32
    public final int i;

    public RawGLrop_EvalPoint1(GLXRenderOpcode code, int length, int i) {
        super(code, length);
        this.i = i;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLEvalPoint1RenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glEvalPoint1");
        t.decimal("i", i);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The exact-class check above means a subclass instance never compares equal, and the base
        // class's equality must hold as well.
        if (!super.equals(o)) return false;

        RawGLrop_EvalPoint1 that = (RawGLrop_EvalPoint1) o;

        return i == that.i;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds i into the base hash with multiplier 31: for a base hash of 7 and i = 2 the result
        // is 31*7+2 = 219, and int overflow wraps silently.
        result = 31 * result + i;
        return result;
    }
}
