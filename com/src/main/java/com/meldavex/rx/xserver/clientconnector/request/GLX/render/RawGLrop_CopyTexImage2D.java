/*
 * Holds the eight arguments of a decoded glCopyTexImage2D render command: the target and internal
 * format as unsigned 32-bit values, and the level, source rectangle and border as signed 32-bit
 * values, next to the opcode and length kept by the base class. The decoder fills the final fields
 * through the constructor. createRealCmd builds the executable command from this object, and trace
 * prints the two unsigned fields in hex and the signed ones in decimal. equals and hashCode cover
 * the base fields and all eight values in declaration order.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLCopyTexImage2DRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glCopyTexImage2D render command: target, level, internalformat, x, y, width, height, border.
 */
public class RawGLrop_CopyTexImage2D extends RawGLRenderCmd {

    /**
     * Unsigned 32-bit held in an int, so large values look negative in Java but compare and hash
     * by their bits.
     */
    @CARD32
    public final int target;

    @INT32
    public final int level;

    /**
     * Unsigned like target, and traced in hex for the same reason.
     */
    @CARD32
    public final int internalformat;

    /**
     * The rectangle starting here and the border are signed, so negative values are kept as they
     * arrive.
     */
    @INT32
    public final int x;

    @INT32
    public final int y;

    @INT32
    public final int width;

    @INT32
    public final int height;

    @INT32
    public final int border;

    public RawGLrop_CopyTexImage2D(GLXRenderOpcode code, int length, int target, int level, int internalformat, int x, int y, int width, int height, int border) {
        // The base class gets the opcode and length first. The eight arguments are then assigned
        // in the order they are declared.
        super(code, length);
        this.target = target;
        this.level = level;
        this.internalformat = internalformat;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.border = border;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        // The executable command reads all eight arguments from this instance.
        return new GLCopyTexImage2DRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glCopyTexImage2D");
        // The hex fields are target and internalformat. All other fields are traced in decimal.
        t.hexInt("target", target);
        t.decimal("level", level);
        t.hexInt("internalformat", internalformat);
        t.decimal("x", x);
        t.decimal("y", y);
        t.decimal("width", width);
        t.decimal("height", height);
        t.decimal("border", border);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // A mismatch in the base fields returns false before any argument is checked.
        if (!super.equals(o)) return false;

        RawGLrop_CopyTexImage2D that = (RawGLrop_CopyTexImage2D) o;

        return target == that.target
                && level == that.level
                && internalformat == that.internalformat
                && x == that.x
                && y == that.y
                && width == that.width
                && height == that.height
                && border == that.border;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each step multiplies the running value by 31 before adding the next field, so swapping
        // two values such as width and height changes the hash.
        result = 31 * result + target;
        result = 31 * result + level;
        result = 31 * result + internalformat;
        result = 31 * result + x;
        result = 31 * result + y;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + border;
        // Example: with base hash h, all fields 0 except border = 1, the result is 31^8 * h + 1.
        return result;
    }
}
