/*
 * Holds a decoded glBindRenderbuffer render command whose target and renderbuffer are raw 32-bit
 * values. createRealCmd gives this object to a new GLBindRenderbufferRenderCmd, and trace prints
 * both operands in hex after the label. equals and hashCode extend the base class's versions with
 * the two operands.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLBindRenderbufferRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glBindRenderbuffer render command: target, renderbuffer.
 */
public class RawGLrop_BindRenderbuffer extends RawGLRenderCmd {

    /**
     * A raw 32-bit value, not a wrapped constant, so it is traced with hexInt like the other
     * operand.
     */
    @CARD32
    public final int target;

    @CARD32
    public final int renderbuffer;

    /**
     * Passes the opcode and length to the base class and keeps the two operands unchanged.
     */
    public RawGLrop_BindRenderbuffer(GLXRenderOpcode code, int length, int target, int renderbuffer) {
        super(code, length);
        this.target = target;
        this.renderbuffer = renderbuffer;
    }

    /**
     * A new command is built on every call, so callers should not expect the same instance back.
     */
    @Override
    public GLRenderCmd createRealCmd() {
        return new GLBindRenderbufferRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        // Prints the label first, then target and renderbuffer in field order.
        t.label("glBindRenderbuffer");
        t.hexInt("target", target);
        t.hexInt("renderbuffer", renderbuffer);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base class's check comes first and ends the comparison early on a mismatch.
        if (!super.equals(o)) return false;

        RawGLrop_BindRenderbuffer that = (RawGLrop_BindRenderbuffer) o;

        return target == that.target
                && renderbuffer == that.renderbuffer;
    }

    @Override
    public int hashCode() {
        // Two commands are equal only when both target and renderbuffer match, and the hash folds
        // in the same two values with the multiplier 31, so equal commands share a hash.
        int result = super.hashCode();
        result = 31 * result + target;
        result = 31 * result + renderbuffer;
        return result;
    }
}
