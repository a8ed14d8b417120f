/*
 * Carries the scissor box of one decoded glScissor render command: a corner x and y plus a width
 * and height, all signed 32-bit values. createRealCmd hands this record to GLScissorRenderCmd.
 * trace writes a label and then the four values as decimals. equals and hashCode combine the
 * inherited state with the four ints.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLScissorRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glScissor render command: x, y, width, height.
 */
public class RawGLrop_Scissor extends RawGLRenderCmd {

    @INT32
    public final int x;

    @INT32
    public final int y;

    @INT32
    public final int width;

    @INT32
    public final int height;

    public RawGLrop_Scissor(GLXRenderOpcode code, int length, int x, int y, int width, int height) {
        super(code, length);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLScissorRenderCmd(this);
    }

    /**
     * The order of the decimal entries here fixes the order in which they appear in the debug
     * output.
     */
    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glScissor");
        t.decimal("x", x);
        t.decimal("y", y);
        t.decimal("width", width);
        t.decimal("height", height);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Inherited state is compared first, and the getClass test above keeps a subclass instance
        // from ever matching.
        if (!super.equals(o)) return false;

        RawGLrop_Scissor that = (RawGLrop_Scissor) o;

        return x == that.x
                && y == that.y
                && width == that.width
                && height == that.height;
    }

    /**
     * Example with an inherited hash of 0 and x=1, y=2, width=3, height=4: the running value goes
     * 1, 33, 1026 and then 31810; larger values wrap on overflow.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + x;
        result = 31 * result + y;
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }
}
