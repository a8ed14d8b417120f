/*
 * Carries the parameters of one glCopyConvolutionFilter1D render command decoded from a GLX Render
 * request, with opcode and length passed to RawGLRenderCmd. createRealCmd wraps this object in
 * GLCopyConvolutionFilter1DRenderCmd, which reads these public fields to build the executable
 * command, while trace emits the command name and each value for protocol debugging. Equality and
 * hashing combine the superclass state with target, internalFormat, x, y and width.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLCopyConvolutionFilter1DRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_CopyConvolutionFilter1D extends RawGLRenderCmd {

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

    public RawGLrop_CopyConvolutionFilter1D(GLXRenderOpcode op, int length, int target, int internalFormat, int x, int y, int width) {
        super(op, length);
        this.target = target;
        this.internalFormat = internalFormat;
        this.x = x;
        this.y = y;
        this.width = width;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLCopyConvolutionFilter1DRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glCopyConvolutionFilter1D");
        t.hexInt("target", target);
        t.hexInt("internal_format", internalFormat);
        t.decimal("x", x);
        t.decimal("y", y);
        t.decimal("width", width);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Compares exact classes rather than using instanceof, so an instance of a subclass never
        // equals an instance of this class even with matching fields.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_CopyConvolutionFilter1D that = (RawGLrop_CopyConvolutionFilter1D) o;

        return internalFormat == that.internalFormat &&
            target == that.target &&
            width == that.width &&
            x == that.x &&
            y == that.y;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 31 before adding the next field, so swapping x and y changes the
        // hash; with super hash 0 and x 1, y 0 the x step gives 1, then y gives 31.
        int result = super.hashCode();
        result = 31 * result + target;
        result = 31 * result + internalFormat;
        result = 31 * result + x;
        result = 31 * result + y;
        result = 31 * result + width;
        return result;
    }


}
