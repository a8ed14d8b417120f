/*
 * Holds the decoded fields of a three-dimensional framebuffer-texture render request: three
 * RawGLConstant values, texture, level and a zoffset, all kept alongside the base opcode and
 * length. It has the shape of the 2D request plus zoffset, which the constructor stores, trace
 * prints in hex, and equals and hashCode include; createRealCmd passes the record to its
 * GLRenderCmd counterpart.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLFramebufferTexture3DRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_FramebufferTexture3D extends RawGLRenderCmd {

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

    @CARD32
    public final int zoffset;

    /**
     * Parameters follow field order; the constants must be non-null because later methods call
     * equals, hashCode and debugString on them unchecked.
     */
    public RawGLrop_FramebufferTexture3D(GLXRenderOpcode code, int length, @NotNull RawGLConstant target, @NotNull RawGLConstant attachment, @NotNull RawGLConstant textarget, int texture, int level, int zoffset) {
        super(code, length);
        this.target = target;
        this.attachment = attachment;
        this.textarget = textarget;
        this.texture = texture;
        this.level = level;
        this.zoffset = zoffset;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLFramebufferTexture3DRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glFramebufferTexture3D");
        target.debugString(t,"target");
        attachment.debugString(t,"attachment");
        textarget.debugString(t,"textarget");
        t.hexInt("texture", texture);
        t.hexInt("level", level);
        t.hexInt("zoffset", zoffset);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_FramebufferTexture3D that = (RawGLrop_FramebufferTexture3D) o;

        // zoffset joins the int comparisons that run before the three RawGLConstant.equals calls.
        return level == that.level && texture == that.texture && zoffset == that.zoffset && attachment.equals(that.attachment) && target.equals(that.target) && textarget.equals(that.textarget);
    }

    @Override
    public int hashCode() {
        // Each new field multiplies the running total by 31 before adding, so zoffset, folded
        // last, shifts the result by exactly its own value: raising zoffset from 4 to 5 raises the
        // hash by 1.
        int result = super.hashCode();
        result = 31 * result + target.hashCode();
        result = 31 * result + attachment.hashCode();
        result = 31 * result + textarget.hashCode();
        result = 31 * result + texture;
        result = 31 * result + level;
        result = 31 * result + zoffset;
        return result;
    }
}
