/*
 * Holds the arguments of a decoded glEvalMesh1 render command: an unsigned 32-bit mode and the
 * signed range bounds i1 and i2, with the opcode and length kept by the base class. The decoder
 * builds it, createRealCmd makes the executable command from it, and trace prints the mode in hex
 * and the bounds in decimal. equals and hashCode combine the base fields with the three values in
 * declaration order.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLEvalMesh1RenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glEvalMesh1 render command: mode, i1, i2.
 */
public class RawGLrop_EvalMesh1 extends RawGLRenderCmd {

    /**
     * Unsigned 32-bit in an int, so it keeps its bits even when Java shows it as negative.
     */
    @CARD32
    public final int mode;

    /**
     * The bounds are signed and stored as received. Nothing here requires i1 to be less than or
     * equal to i2.
     */
    @INT32
    public final int i1;

    @INT32
    public final int i2;

    public RawGLrop_EvalMesh1(GLXRenderOpcode code, int length, int mode, int i1, int i2) {
        super(code, length);
        this.mode = mode;
        this.i1 = i1;
        this.i2 = i2;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        // The executable command reads mode, i1 and i2 from this object.
        return new GLEvalMesh1RenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glEvalMesh1");
        // The mode is shown in hex, while the bounds below are shown in decimal.
        t.hexInt("mode", mode);
        t.decimal("i1", i1);
        t.decimal("i2", i2);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base-class comparison has to pass before the three fields are checked.
        if (!super.equals(o)) return false;

        RawGLrop_EvalMesh1 that = (RawGLrop_EvalMesh1) o;

        return mode == that.mode
                && i1 == that.i1
                && i2 == that.i2;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Example: with base hash h, mode = 0, i1 = 1 and i2 = 2, the result is ((31h + 0)*31 +
        // 1)*31 + 2 = 29791h + 33.
        result = 31 * result + mode;
        result = 31 * result + i1;
        result = 31 * result + i2;
        return result;
    }
}
