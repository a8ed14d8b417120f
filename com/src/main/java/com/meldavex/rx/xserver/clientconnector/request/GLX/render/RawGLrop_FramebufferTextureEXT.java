/*
 * Holds the decoded arguments of one glFramebufferTextureEXT render command as immutable public
 * fields. createRealCmd turns it into an executable command, and trace writes the same arguments
 * to a protocol debug log. The constructor hands opcode and length to the base class before
 * storing the four arguments. equals and hashCode both start from the base class result and then
 * mix in every argument, so they stay consistent with each other.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLFramebufferTextureEXTRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_FramebufferTextureEXT extends RawGLRenderCmd {
    /**
     * Marked CARD32 but held in a signed Java int, so protocol values above 2147483647 show up as
     * negative numbers; equality and hashing still work on the raw bits.
     */
    @CARD32
    public final int target;
    @CARD32
    public final int attachment;
    @CARD32
    public final int texture;
    @INT32
    public final int level;

    public RawGLrop_FramebufferTextureEXT(GLXRenderOpcode code, int length, int target, int attachment, int texture,
                                          int level) {
        super(code, length);
        this.target = target;
        this.attachment = attachment;
        this.texture = texture;
        this.level = level;
    }

    @Override
    @NotNull
    public GLRenderCmd createRealCmd() {
        // The new command gets this object itself rather than copies of its fields, so it reads
        // exactly the values decoded here.
        return new GLFramebufferTextureEXTRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glFramebufferTextureEXT");
        t.hexInt("target", target);
        t.hexInt("attachment", attachment);
        t.decimal("texture", texture);
        t.decimal("level", level);
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // Comparing the base class state first means two commands with equal arguments still
        // differ when their opcode or length differ.
        if (!super.equals(obj)) return false;
        RawGLrop_FramebufferTextureEXT that = (RawGLrop_FramebufferTextureEXT) obj;
        return attachment == that.attachment &&
                level == that.level &&
                target == that.target &&
                texture == that.texture;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds each field into a running hash with multiplier 31, in declaration order. For
        // example, a base hash of 1 and a target of 2 give 31*1+2 = 33 before attachment is added;
        // int overflow wraps silently.
        result = 31 * result + target;
        result = 31 * result + attachment;
        result = 31 * result + texture;
        result = 31 * result + level;
        return result;
    }

}
