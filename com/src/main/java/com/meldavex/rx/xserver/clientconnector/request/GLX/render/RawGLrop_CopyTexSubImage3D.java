/*
 * Stores the nine parameters of one decoded glCopyTexSubImage3D render command as final fields,
 * with opcode and length passed to RawGLRenderCmd. createRealCmd hands this object to
 * GLCopyTexSubImage3DRenderCmd, which builds the executable command from these fields. trace
 * prints target in hex and the other eight values in decimal. equals and hashCode combine the
 * superclass state with all nine parameters, so two commands are equal only when every value,
 * zoffset included, matches.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLCopyTexSubImage3DRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_CopyTexSubImage3D extends RawGLRenderCmd {

    @CARD32
    public final int target;
    @INT32
    public final int level;
    @INT32
    public final int xoffset;
    @INT32
    public final int yoffset;
    /**
     * zoffset has no matching source coordinate: the source is the 2D region x, y, width, height,
     * and only the destination offset gains a third axis.
     */
    @INT32
    public final int zoffset;
    @INT32
    public final int x;
    @INT32
    public final int y;
    @INT32
    public final int width;
    @INT32
    public final int height;

    public RawGLrop_CopyTexSubImage3D(GLXRenderOpcode op, int length, int target, int level, int xoffset, int yoffset, int zoffset, int x, int y, int width, int height) {
        super(op, length);
        this.target = target;
        this.level = level;
        this.xoffset = xoffset;
        this.yoffset = yoffset;
        this.zoffset = zoffset;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLCopyTexSubImage3DRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {

        // The trace adds zoffset between yoffset and x, keeping the same field order as the
        // constructor.
        t.label("glCopyTexSubImage3D");
        t.hexInt("target", target);
        t.decimal("level", level);
        t.decimal("xoffset", xoffset);
        t.decimal("yoffset", yoffset);
        t.decimal("zoffset", zoffset);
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

        RawGLrop_CopyTexSubImage3D that = (RawGLrop_CopyTexSubImage3D) o;

        // Exact class matching via getClass means a subclass instance is never equal here, even
        // with identical parameter values.
        return height == that.height &&
            level == that.level &&
            target == that.target &&
            width == that.width &&
            x == that.x &&
            xoffset == that.xoffset &&
            y == that.y &&
            yoffset == that.yoffset &&
            zoffset == that.zoffset;
    }

    @Override
    public int hashCode() {
        // Nine fields follow the superclass hash, each step computing 31*result plus the field.
        // Example: super hash 0, target 1, level 0 gives 1 then 31; after about six steps the
        // value exceeds the int range and wraps.
        int result = super.hashCode();
        result = 31 * result + target;
        result = 31 * result + level;
        result = 31 * result + xoffset;
        result = 31 * result + yoffset;
        result = 31 * result + zoffset;
        result = 31 * result + x;
        result = 31 * result + y;
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }


}
