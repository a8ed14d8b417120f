/*
 * Stores one decoded glCopyConvolutionFilter2D render command: the opcode and length go to
 * RawGLRenderCmd and the six parameters stay here as final fields. createRealCmd passes this
 * object to GLCopyConvolutionFilter2DRenderCmd, which builds the executable command from those
 * fields. trace writes target and internalFormat in hex and the signed values in decimal, and
 * equals and hashCode cover the superclass state plus every parameter, height included.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLCopyConvolutionFilter2DRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_CopyConvolutionFilter2D extends RawGLRenderCmd {

    /**
     * CARD32 is held in a signed Java int, so unsigned wire values of 0x80000000 and above appear
     * negative when read as numbers.
     */
    @CARD32
    public final int target;
    @CARD32
    public final int internalFormat;
    @INT32
    public final int x;
    @INT32
    public final int y;
    @INT32
    public final int width;
    @INT32
    public final int height;

    public RawGLrop_CopyConvolutionFilter2D(GLXRenderOpcode op, int length, int target, int internalFormat, int x, int y, int width, int height) {
        super(op, length);
        this.target = target;
        this.internalFormat = internalFormat;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLCopyConvolutionFilter2DRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glCopyConvolutionFilter2D");
        t.hexInt("target", target);
        t.hexInt("internal_format", internalFormat);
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

        RawGLrop_CopyConvolutionFilter2D that = (RawGLrop_CopyConvolutionFilter2D) o;

        // Fields are compared in a different order from hashCode, but both use the same six, so
        // equal objects still hash alike.
        return height == that.height &&
            internalFormat == that.internalFormat &&
            target == that.target &&
            width == that.width &&
            x == that.x &&
            y == that.y;
    }

    @Override
    public int hashCode() {
        // With super hash 0, width 2 and height 3, the last two steps give 31*0+2 = 2 and then
        // 31*2+3 = 65.
        int result = super.hashCode();
        result = 31 * result + target;
        result = 31 * result + internalFormat;
        result = 31 * result + x;
        result = 31 * result + y;
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }


}
