/*
 * Carries the factor and units floats of a decoded EXT polygon-offset command; createRealCmd hands
 * this object to a GLPolygonOffsetEXTRenderCmd, trace logs both values after the label, and equals
 * and hashCode add the two floats to whatever the superclass compares.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLPolygonOffsetEXTRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glPolygonOffsetEXT render command: factor, units.
 */
public class RawGLrop_PolygonOffsetEXT extends RawGLRenderCmd {

    @FLOAT32
    public final float factor;

    @FLOAT32
    public final float units;

    public RawGLrop_PolygonOffsetEXT(GLXRenderOpcode code, int length, float factor, float units) {
        super(code, length);
        this.factor = factor;
        this.units = units;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLPolygonOffsetEXTRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glPolygonOffsetEXT");
        t.float32("factor", factor);
        t.float32("units", units);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Any difference in the superclass's state ends the comparison before the floats are
        // checked.
        if (!super.equals(o)) return false;

        RawGLrop_PolygonOffsetEXT that = (RawGLrop_PolygonOffsetEXT) o;

        // Float.compare, unlike ==, treats NaN as equal to NaN, so an object holding a decoded NaN
        // operand still equals itself.
        return Float.compare(factor, that.factor) == 0
                && Float.compare(units, that.units) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // floatToIntBits folds every NaN to one bit pattern, keeping hashes consistent with the
        // Float.compare test in equals.
        result = 31 * result + Float.floatToIntBits(factor);
        result = 31 * result + Float.floatToIntBits(units);
        return result;
    }
}
