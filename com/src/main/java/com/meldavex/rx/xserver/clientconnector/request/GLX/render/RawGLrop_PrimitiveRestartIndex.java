/*
 * Holds the one index operand of a decoded primitive-restart-index render command; createRealCmd
 * wraps this object in a GLPrimitiveRestartIndexRenderCmd, trace logs the index via hexInt, and
 * equals and hashCode add the index to the superclass's state.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLPrimitiveRestartIndexRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glPrimitiveRestartIndex render command: index.
 */
public class RawGLrop_PrimitiveRestartIndex extends RawGLRenderCmd {

    /**
     * As an X protocol CARD32 the wire value is unsigned but lives in a signed int, so 0xFFFFFFFF
     * reads as -1 here.
     */
    @CARD32
    public final int index;

    public RawGLrop_PrimitiveRestartIndex(GLXRenderOpcode code, int length, int index) {
        super(code, length);
        this.index = index;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLPrimitiveRestartIndexRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glPrimitiveRestartIndex");
        t.hexInt("index", index);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_PrimitiveRestartIndex that = (RawGLrop_PrimitiveRestartIndex) o;

        return index == that.index;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Example: with a superclass hash of 1 and index 5, the result is 31*1+5 = 36; larger sums
        // wrap silently in int arithmetic.
        result = 31 * result + index;
        return result;
    }
}
