/*
 * Holds one decoded glCopyTexSubImage2D render command: opcode and length are stored by
 * RawGLRenderCmd and the eight parameters here, all final. createRealCmd wraps this object in
 * GLCopyTexSubImage2DRenderCmd, which builds the executable command from these fields, and trace
 * lists them under the glCopyTexSubImage2D label. equals requires the exact same class, equal
 * superclass state and equal values for all eight parameters, and hashCode mixes the same values
 * so equal commands hash alike.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLCopyTexSubImage2DRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_CopyTexSubImage2D extends RawGLRenderCmd {

    @CARD32
    public final int target;
    /**
     * level and both offsets are INT32 and stored as read, so negative offsets pass through
     * unchanged to the command built by createRealCmd.
     */
    @INT32
    public final int level;
    @INT32
    public final int xoffset;
    @INT32
    public final int yoffset;
    @INT32
    public final int x;
    @INT32
    public final int y;
    @INT32
    public final int width;
    @INT32
    public final int height;

    public RawGLrop_CopyTexSubImage2D(GLXRenderOpcode op, int length, int target, int level, int xoffset, int yoffset, int x, int y, int width, int height) {
        super(op, length);
        this.target = target;
        this.level = level;
        this.xoffset = xoffset;
        this.yoffset = yoffset;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLCopyTexSubImage2DRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {

        // target alone is printed in hex; the offsets, source position and size print in decimal,
        // matching their signed INT32 types.
        t.label("glCopyTexSubImage2D");
        t.hexInt("target", target);
        t.decimal("level", level);
        t.decimal("xoffset", xoffset);
        t.decimal("yoffset", yoffset);
        t.decimal("x", x);
        t.decimal("y", y);
        t.decimal("width", width);
        t.decimal("height", height);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_CopyTexSubImage2D that = (RawGLrop_CopyTexSubImage2D) o;

        // Field order here differs from hashCode, but both cover the same eight fields, which is
        // what keeps the equals and hashCode contract.
        return height == that.height &&
            level == that.level &&
            target == that.target &&
            width == that.width &&
            x == that.x &&
            xoffset == that.xoffset &&
            y == that.y &&
            yoffset == that.yoffset;
    }

    @Override
    public int hashCode() {
        // Eight 31-times steps follow the superclass hash; for example super hash 0, target 1,
        // level 0, xoffset 0 gives 1, 31, 961 after three steps, and later steps overflow and
        // wrap.
        int result = super.hashCode();
        result = 31 * result + target;
        result = 31 * result + level;
        result = 31 * result + xoffset;
        result = 31 * result + yoffset;
        result = 31 * result + x;
        result = 31 * result + y;
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }


}
