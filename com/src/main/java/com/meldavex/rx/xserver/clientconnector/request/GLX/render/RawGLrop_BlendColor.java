/*
 * Holds a decoded glBlendColor render command with four 32-bit float channels. createRealCmd wraps
 * this object in a new GLBlendColorRenderCmd, and trace prints red, green, blue and alpha in that
 * order after the label. equals and hashCode compare the channels by their float bit patterns, on
 * top of the base class's state.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLBlendColorRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glBlendColor render command: red, green, blue, alpha.
 */
public class RawGLrop_BlendColor extends RawGLRenderCmd {

    /**
     * One of four channels, each a 32-bit float stored exactly as decoded, with no clamping.
     */
    @FLOAT32
    public final float red;

    @FLOAT32
    public final float green;

    @FLOAT32
    public final float blue;

    @FLOAT32
    public final float alpha;

    /**
     * The channels are stored as given; the opcode and length go to the base class.
     */
    public RawGLrop_BlendColor(GLXRenderOpcode code, int length, float red, float green, float blue, float alpha) {
        super(code, length);
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    /**
     * A new command object is created on each call.
     */
    @Override
    public GLRenderCmd createRealCmd() {
        return new GLBlendColorRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        // Channels are printed as float32 values in red, green, blue, alpha order.
        t.label("glBlendColor");
        t.float32("red", red);
        t.float32("green", green);
        t.float32("blue", blue);
        t.float32("alpha", alpha);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_BlendColor that = (RawGLrop_BlendColor) o;

        // Float.compare is used instead of == so that a NaN channel equals another NaN channel and
        // 0.0f differs from -0.0f; for example, a red of 0.0f against a red of -0.0f returns false
        // here.
        return Float.compare(red, that.red) == 0
                && Float.compare(green, that.green) == 0
                && Float.compare(blue, that.blue) == 0
                && Float.compare(alpha, that.alpha) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // floatToIntBits keeps the hash in step with Float.compare, since it maps every NaN to one
        // bit pattern and gives 0.0f and -0.0f different bits.
        result = 31 * result + Float.floatToIntBits(red);
        result = 31 * result + Float.floatToIntBits(green);
        result = 31 * result + Float.floatToIntBits(blue);
        result = 31 * result + Float.floatToIntBits(alpha);
        return result;
    }
}
