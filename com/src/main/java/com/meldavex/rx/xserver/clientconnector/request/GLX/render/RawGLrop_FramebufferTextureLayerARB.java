/*
 * Holds the decoded arguments of one glFramebufferTextureLayerARB render command. These are
 * target, attachment, texture, level and a layer index, all kept as immutable public fields. The
 * constructor forwards opcode and length to the base class, and createRealCmd hands the whole
 * object to the matching executable command. trace logs the enum-like target and attachment in hex
 * and the numeric arguments in decimal. equals and hashCode combine the base state with all five
 * arguments.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLFramebufferTextureLayerARBRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_FramebufferTextureLayerARB extends RawGLRenderCmd {
    @CARD32
    public final int target;
    @CARD32
    public final int attachment;
    @CARD32
    public final int texture;
    @INT32
    public final int level;
    /**
     * Signed like level, so a negative layer passes through decoding unchanged and is left to
     * whatever consumes the real command.
     */
    @INT32
    public final int layer;

    public RawGLrop_FramebufferTextureLayerARB(GLXRenderOpcode code, int length, int target, int attachment,
                                               int texture, int level, int layer) {
        super(code, length);
        this.target = target;
        this.attachment = attachment;
        this.texture = texture;
        this.level = level;
        this.layer = layer;
    }

    @Override
    @NotNull
    public GLRenderCmd createRealCmd() {
        // The command object keeps a reference to this instance, so these final fields are its
        // only source of argument values.
        return new GLFramebufferTextureLayerARBRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glFramebufferTextureLayerARB");
        t.hexInt("target", target);
        t.hexInt("attachment", attachment);
        t.decimal("texture", texture);
        t.decimal("level", level);
        t.decimal("layer", layer);
    }
    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // Base class equality (opcode and length) must hold before the five arguments are compared
        // one by one.
        if (!super.equals(obj)) return false;
        RawGLrop_FramebufferTextureLayerARB that = (RawGLrop_FramebufferTextureLayerARB) obj;
        return attachment == that.attachment &&
                level == that.level &&
                target == that.target &&
                texture == that.texture &&
                layer == that.layer;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Starts from the base hash and applies result = 31*result + field for each argument. For
        // example, base 0 with target 3 gives 3, then attachment 5 gives 98; overflow wraps.
        result = 31 * result + target;
        result = 31 * result + attachment;
        result = 31 * result + texture;
        result = 31 * result + level;
        result = 31 * result + layer;
        return result;
    }

}
