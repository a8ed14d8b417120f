/*
 * Holds the decoded fields of a framebuffer-renderbuffer render request: four 32-bit values kept
 * beside the opcode and length in the base class. createRealCmd passes the record to its
 * GLRenderCmd counterpart and is declared never to return null, trace prints the first three
 * values in hex and the renderbuffer name in decimal, and equals with hashCode compare the base
 * state and all four fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLFramebufferRenderbufferRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_FramebufferRenderbuffer extends RawGLRenderCmd {

    @CARD32
    public final int target;

    @CARD32
    public final int attachment;

    @CARD32
    public final int renderbuffertarget;

    @CARD32
    public final int renderbuffer;

    /**
     * Callers must pass the four values in the order target, attachment, renderbuffertarget,
     * renderbuffer; all are plain ints, so swapping two still compiles but stores the wrong
     * values.
     */
    public RawGLrop_FramebufferRenderbuffer(GLXRenderOpcode code, int length, int target, int attachment, int renderbuffertarget, int renderbuffer) {
        super(code, length);
        this.target = target;
        this.attachment = attachment;
        this.renderbuffertarget = renderbuffertarget;
        this.renderbuffer = renderbuffer;
    }

    @NotNull
    @Override
    public GLRenderCmd createRealCmd() {
        return new GLFramebufferRenderbufferRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glFramebufferRenderbuffer");
        t.hexInt("target", target);
        t.hexInt("attachment", attachment);
        t.hexInt("renderbuffertarget", renderbuffertarget);
        t.decimal("renderbuffer", renderbuffer);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_FramebufferRenderbuffer that = (RawGLrop_FramebufferRenderbuffer) o;

        // Compares the fields in a different order from hashCode, which does no harm because both
        // cover the same four fields plus the base state.
        return attachment == that.attachment
            && renderbuffer == that.renderbuffer
            && renderbuffertarget == that.renderbuffertarget
            && target == that.target;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + target;
        result = 31 * result + attachment;
        result = 31 * result + renderbuffertarget;
        result = 31 * result + renderbuffer;
        return result;
    }
}
