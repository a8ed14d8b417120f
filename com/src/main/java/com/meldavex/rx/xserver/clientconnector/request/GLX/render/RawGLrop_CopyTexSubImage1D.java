/*
 * Represents one decoded glCopyTexSubImage1D render command whose six parameters are stored as
 * final fields, with opcode and length held by RawGLRenderCmd. createRealCmd passes this object to
 * GLCopyTexSubImage1DRenderCmd, which builds the executable command from them. trace emits the
 * command label, target in hex and the rest in decimal, and equals and hashCode cover the
 * superclass state plus every parameter.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLCopyTexSubImage1DRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_CopyTexSubImage1D extends RawGLRenderCmd
{
    @CARD32
    public final int target;
    /**
     * Only target is CARD32; level, xoffset, x, y and width are signed, so negative values from
     * the request are stored unchanged.
     */
    @INT32
    public final int level;
    @INT32
    public final int xoffset;
    @INT32
    public final int x;
    @INT32
    public final int y;
    @INT32
    public final int width;

    public RawGLrop_CopyTexSubImage1D(GLXRenderOpcode op, int length, int target, int level, int xoffset, int x, int y, int width) {
        super(op, length);
        this.target = target;
        this.level = level;
        this.xoffset = xoffset;
        this.x = x;
        this.y = y;
        this.width = width;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLCopyTexSubImage1DRenderCmd(this);
    }

    /**
     * Values are written in field order, so the trace line reads target, level, xoffset, x, y,
     * width as they were decoded.
     */
    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glCopyTexSubImage1D");
        t.hexInt("target", target);
        t.decimal("level", level);
        t.decimal("xoffset", xoffset);
        t.decimal("x", x);
        t.decimal("y", y);
        t.decimal("width", width);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_CopyTexSubImage1D that = (RawGLrop_CopyTexSubImage1D) o;

        return level == that.level &&
            target == that.target &&
            width == that.width &&
            x == that.x &&
            xoffset == that.xoffset &&
            y == that.y;
    }

    @Override
    public int hashCode() {
        // With super hash 0, target 1, level 0 and xoffset 2 the steps give 1, 31, 963; x, y and
        // width continue the same 31-times chain.
        int result = super.hashCode();
        result = 31 * result + target;
        result = 31 * result + level;
        result = 31 * result + xoffset;
        result = 31 * result + x;
        result = 31 * result + y;
        result = 31 * result + width;
        return result;
    }


}
