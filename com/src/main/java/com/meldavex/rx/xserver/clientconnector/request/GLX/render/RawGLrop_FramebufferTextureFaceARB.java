/*
 * Holds the decoded arguments of one glFramebufferTextureFaceARB render command: the target,
 * attachment, texture and level fields found in the plain framebuffer-texture command, plus a
 * face. The constructor passes opcode and length to the base class, and createRealCmd wraps this
 * object in the matching executable command. trace logs target and attachment in hex and the
 * remaining arguments in decimal. equals and hashCode both cover the base state and all five
 * arguments.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLFramebufferTextureFaceARBRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_FramebufferTextureFaceARB extends RawGLRenderCmd {
    @CARD32
    public final int target;
    @CARD32
    public final int attachment;
    @CARD32
    public final int texture;
    /**
     * The only INT32 field, so it is read as a signed value, unlike the CARD32 fields around it.
     */
    @INT32
    public final int level;
    /**
     * Marked CARD32 and held in a signed int, yet trace prints it in decimal, so a value above
     * 2147483647 would be logged as a negative number.
     */
    @CARD32
    public final int face;

    public RawGLrop_FramebufferTextureFaceARB(GLXRenderOpcode code, int length, int target, int attachment,
                                              int texture, int level, int face) {
        super(code, length);
        this.target = target;
        this.attachment = attachment;
        this.texture = texture;
        this.level = level;
        this.face = face;
    }

    @Override
    @NotNull
    public GLRenderCmd createRealCmd() {
        return new GLFramebufferTextureFaceARBRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glFramebufferTextureFaceARB");
        t.hexInt("target", target);
        t.hexInt("attachment", attachment);
        t.decimal("texture", texture);
        t.decimal("level", level);
        t.decimal("face", face);
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // Returns early when the base class state (opcode and length) differs, before any argument
        // is compared.
        if (!super.equals(obj)) return false;
        RawGLrop_FramebufferTextureFaceARB that = (RawGLrop_FramebufferTextureFaceARB) obj;
        return attachment == that.attachment &&
                level == that.level &&
                target == that.target &&
                texture == that.texture &&
                face == that.face;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Fields are folded in declaration order with multiplier 31. Swapping the order would
        // change every hash value but not equality; the two methods must still use the same set of
        // fields.
        result = 31 * result + target;
        result = 31 * result + attachment;
        result = 31 * result + texture;
        result = 31 * result + level;
        result = 31 * result + face;
        return result;
    }

}
