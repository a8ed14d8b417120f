/*
 * Keeps the seven parameters of one decoded glCopyTexImage1D render command, with opcode and
 * length handed to RawGLRenderCmd. createRealCmd gives this object to GLCopyTexImage1DRenderCmd,
 * which builds the executable command from these public fields, and trace lists them for protocol
 * logs. equals and hashCode combine the superclass state with every parameter, including level and
 * border.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLCopyTexImage1DRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_CopyTexImage1D extends RawGLRenderCmd {

    @CARD32
    public final int target;
    @INT32
    public final int level;
    /**
     * The field is spelled internalformat here, unlike internalFormat in the other copy commands,
     * and trace uses the same lowercase key.
     */
    @CARD32
    public final int internalformat;
    @INT32
    public final int x;
    @INT32
    public final int y;
    @INT32
    public final int width;
    @INT32
    public final int border;

    public RawGLrop_CopyTexImage1D(GLXRenderOpcode op, int length, int target, int level, int internalformat, int x, int y, int width, int border) {
        super(op, length);
        this.target = target;
        this.level = level;
        this.internalformat = internalformat;
        this.x = x;
        this.y = y;
        this.width = width;
        this.border = border;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLCopyTexImage1DRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        // Only target and internalformat are printed in hex; level and border are signed INT32 and
        // print in decimal, so a negative level shows as a minus sign rather than a large hex
        // value.
        t.label("glCopyTexImage1D");
        t.hexInt("target", target);
        t.decimal("level", level);
        t.hexInt("internalformat", internalformat);
        t.decimal("x", x);
        t.decimal("y", y);
        t.decimal("width", width);
        t.decimal("border", border);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_CopyTexImage1D that = (RawGLrop_CopyTexImage1D) o;

        return border == that.border &&
            internalformat == that.internalformat &&
            level == that.level &&
            target == that.target &&
            width == that.width &&
            x == that.x &&
            y == that.y;
    }

    @Override
    public int hashCode() {
        // Seven fields are folded in with multiplier 31, and overflow wraps silently; with super
        // hash 0, target 1 and level 1 the first steps give 1 and 32.
        int result = super.hashCode();
        result = 31 * result + target;
        result = 31 * result + level;
        result = 31 * result + internalformat;
        result = 31 * result + x;
        result = 31 * result + y;
        result = 31 * result + width;
        result = 31 * result + border;
        return result;
    }


}
