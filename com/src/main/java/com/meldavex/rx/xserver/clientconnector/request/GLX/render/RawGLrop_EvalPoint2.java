/*
 * Carries the two signed 32-bit arguments of a decoded glEvalPoint2 render command. It builds a
 * GLEvalPoint2RenderCmd from itself and prints i and j in decimal for tracing.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLEvalPoint2RenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glEvalPoint2 render command: i, j.
 */
public class RawGLrop_EvalPoint2 extends RawGLRenderCmd {

    /**
     * i and j are both signed 32-bit values, kept in this order by the constructor, trace, equals
     * and hashCode.
     */
    @INT32
    public final int i;

    @INT32
    public final int j;

    public RawGLrop_EvalPoint2(GLXRenderOpcode code, int length, int i, int j) {
        super(code, length);
        this.i = i;
        this.j = j;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLEvalPoint2RenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glEvalPoint2");
        t.decimal("i", i);
        t.decimal("j", j);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Unequal base-class state rules out equality before i and j are looked at.
        if (!super.equals(o)) return false;

        RawGLrop_EvalPoint2 that = (RawGLrop_EvalPoint2) o;

        return i == that.i
                && j == that.j;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each field is folded in turn: a base hash of 1 with i = 2 and j = 3 gives 31*1+2 = 33,
        // then 31*33+3 = 1026, so swapping these two steps changes every hash.
        result = 31 * result + i;
        result = 31 * result + j;
        return result;
    }
}
