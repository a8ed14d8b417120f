/*
 * Holds the arguments of a decoded glCopyPixels render command: a signed rectangle given by x, y,
 * width and height, and an unsigned 32-bit type, along with the base class's opcode and length.
 * The decoder builds the object through the constructor. createRealCmd produces the executable
 * command from it, and trace prints the rectangle in decimal and the type in hex. equals and
 * hashCode combine the base fields with the five values in declaration order, so they agree with
 * each other.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLCopyPixelsRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glCopyPixels render command: x, y, width, height, type.
 */
public class RawGLrop_CopyPixels extends RawGLRenderCmd {

    /**
     * The rectangle fields are signed, so negative coordinates and sizes are stored and compared
     * exactly as they arrive.
     */
    @INT32
    public final int x;

    @INT32
    public final int y;

    @INT32
    public final int width;

    @INT32
    public final int height;

    /**
     * Unsigned 32-bit, held in an int, so values above 2147483647 appear negative in Java but keep
     * their bits.
     */
    @CARD32
    public final int type;

    public RawGLrop_CopyPixels(GLXRenderOpcode code, int length, int x, int y, int width, int height, int type) {
        super(code, length);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.type = type;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        // The executable command takes all five values from this object.
        return new GLCopyPixelsRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glCopyPixels");
        t.decimal("x", x);
        t.decimal("y", y);
        t.decimal("width", width);
        t.decimal("height", height);
        // The type is traced in hex, unlike the signed rectangle fields, which are traced in
        // decimal.
        t.hexInt("type", type);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base-class check comes before the five field comparisons.
        if (!super.equals(o)) return false;

        RawGLrop_CopyPixels that = (RawGLrop_CopyPixels) o;

        return x == that.x
                && y == that.y
                && width == that.width
                && height == that.height
                && type == that.type;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Example: with base hash h and all five fields 0, each step only multiplies by 31, giving
        // 31^5 * h = 28629151 * h. A change in any single field alters the result.
        result = 31 * result + x;
        result = 31 * result + y;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + type;
        return result;
    }
}
