/*
 * Holds the decoded fields of a two-dimensional framebuffer-texture render request: target,
 * attachment and textarget as RawGLConstant objects, and texture and level as 32-bit ints, next to
 * the base opcode and length. createRealCmd passes the record to its GLRenderCmd counterpart,
 * trace prints it for protocol debugging, and equals with hashCode give value equality over the
 * base state and all five fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLFramebufferTexture2DRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_FramebufferTexture2D extends RawGLRenderCmd {

    @NotNull
    public final RawGLConstant target;

    @NotNull
    public final RawGLConstant attachment;

    @NotNull
    public final RawGLConstant textarget;

    @CARD32
    public final int texture;

    @CARD32
    public final int level;

    public RawGLrop_FramebufferTexture2D(GLXRenderOpcode code, int length, @NotNull RawGLConstant target, @NotNull RawGLConstant attachment, @NotNull RawGLConstant textarget, int texture, int level) {
        super(code, length);
        this.target = target;
        this.attachment = attachment;
        this.textarget = textarget;
        this.texture = texture;
        this.level = level;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLFramebufferTexture2DRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glFramebufferTexture2D");
        target.debugString(t,"target");
        attachment.debugString(t,"attachment");
        textarget.debugString(t,"textarget");
        t.hexInt("texture", texture);
        t.hexInt("level", level);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_FramebufferTexture2D that = (RawGLrop_FramebufferTexture2D) o;

        // The ints are compared first, so records differing in level or texture are rejected
        // before any RawGLConstant.equals call.
        return level == that.level && texture == that.texture && attachment.equals(that.attachment) && target.equals(that.target) && textarget.equals(that.textarget);
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with the 31 multiplier, consistent with equals
        // since both use the base state and the same five fields.
        int result = super.hashCode();
        result = 31 * result + target.hashCode();
        result = 31 * result + attachment.hashCode();
        result = 31 * result + textarget.hashCode();
        result = 31 * result + texture;
        result = 31 * result + level;
        return result;
    }
}
