/*
 * Holds the arguments of a decoded glEvalMesh2 render command: an unsigned 32-bit mode and two
 * signed ranges, i1 to i2 and j1 to j2, along with the opcode and length from the base class. The
 * decoder fills it through the constructor. createRealCmd builds the executable command, and trace
 * prints the mode in hex and the four bounds in decimal. equals and hashCode cover the base fields
 * and the five values in declaration order, so the two methods agree.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLEvalMesh2RenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glEvalMesh2 render command: mode, i1, i2, j1, j2.
 */
public class RawGLrop_EvalMesh2 extends RawGLRenderCmd {

    /**
     * Unsigned 32-bit held in an int, so its bits stay the same even when Java shows a negative
     * number.
     */
    @CARD32
    public final int mode;

    /**
     * All four bounds are signed and stored as received, with no ordering check between a range's
     * start and end.
     */
    @INT32
    public final int i1;

    @INT32
    public final int i2;

    @INT32
    public final int j1;

    @INT32
    public final int j2;

    public RawGLrop_EvalMesh2(GLXRenderOpcode code, int length, int mode, int i1, int i2, int j1, int j2) {
        super(code, length);
        this.mode = mode;
        this.i1 = i1;
        this.i2 = i2;
        this.j1 = j1;
        this.j2 = j2;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        // The executable command reads all five arguments from this instance.
        return new GLEvalMesh2RenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glEvalMesh2");
        // Only the mode is traced in hex. The four bounds are traced in decimal.
        t.hexInt("mode", mode);
        t.decimal("i1", i1);
        t.decimal("i2", i2);
        t.decimal("j1", j1);
        t.decimal("j2", j2);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base fields are compared first, and a mismatch there skips the field checks.
        if (!super.equals(o)) return false;

        RawGLrop_EvalMesh2 that = (RawGLrop_EvalMesh2) o;

        return mode == that.mode
                && i1 == that.i1
                && i2 == that.i2
                && j1 == that.j1
                && j2 == that.j2;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Because each step multiplies by 31, swapping the i range with the j range changes the
        // hash. Example: i1 = 1 and j1 = 0 gives a different result from i1 = 0 and j1 = 1.
        result = 31 * result + mode;
        result = 31 * result + i1;
        result = 31 * result + i2;
        result = 31 * result + j1;
        // Example: with base hash h and every field 0 except j2 = 5, the result is 31^5 * h + 5.
        result = 31 * result + j2;
        return result;
    }
}
