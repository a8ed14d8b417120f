/*
 * Holds a decoded glBindFramebufferNV render command whose target and framebuffer are stored as
 * raw 32-bit values with no conversion. It hands itself to a new command object in createRealCmd.
 * Its trace output, equality and hash use the two operands on top of what the base class
 * contributes.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLBindFramebufferNVRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glBindFramebufferNV render command: target, framebuffer.
 */
public class RawGLrop_BindFramebufferNV extends RawGLRenderCmd {

    /**
     * Kept as a plain int, so no named-constant form appears in the trace.
     */
    @CARD32
    public final int target;

    @CARD32
    public final int framebuffer;

    /**
     * The opcode and the command length are handed to the base class before the operands are
     * stored.
     */
    public RawGLrop_BindFramebufferNV(GLXRenderOpcode code, int length, int target, int framebuffer) {
        super(code, length);
        this.target = target;
        this.framebuffer = framebuffer;
    }

    /**
     * Returns a fresh command on every call, each built around this same raw object.
     */
    @Override
    public GLRenderCmd createRealCmd() {
        return new GLBindFramebufferNVRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        // Both operands go through hexInt after the label, rather than being shown as named
        // constants.
        t.label("glBindFramebufferNV");
        t.hexInt("target", target);
        t.hexInt("framebuffer", framebuffer);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // A mismatch found by the base class returns false before either operand is looked at.
        if (!super.equals(o)) return false;

        RawGLrop_BindFramebufferNV that = (RawGLrop_BindFramebufferNV) o;

        return target == that.target
                && framebuffer == that.framebuffer;
    }

    @Override
    public int hashCode() {
        // Folds in target and then framebuffer with the multiplier 31 on top of the base hash, so
        // objects that are equal under equals always hash alike.
        int result = super.hashCode();
        result = 31 * result + target;
        result = 31 * result + framebuffer;
        return result;
    }
}
