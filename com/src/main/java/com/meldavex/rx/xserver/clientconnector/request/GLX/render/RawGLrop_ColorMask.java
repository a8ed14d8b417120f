/*
 * Holds the four channel flags of a decoded glColorMask render command, one unsigned 8-bit value
 * each for r, g, b and a, alongside the opcode and length kept by the base class. The decoder
 * fills the final fields through the constructor. createRealCmd turns the object into the
 * executable command, and trace lists the four flags in order. equals and hashCode combine the
 * base fields with the four bytes, in the same order.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLColorMaskRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glColorMask render command: r, g, b, a.
 */
public class RawGLrop_ColorMask extends RawGLRenderCmd {

    /**
     * The fields are unsigned 8-bit on the wire but stored in signed bytes, so 255 is held as -1.
     * Comparison and hashing use that stored value.
     */
    @CARD8
    public final byte r;

    @CARD8
    public final byte g;

    @CARD8
    public final byte b;

    @CARD8
    public final byte a;

    public RawGLrop_ColorMask(GLXRenderOpcode code, int length, byte r, byte g, byte b, byte a) {
        super(code, length);
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        // The executable command reads r, g, b and a from this instance.
        return new GLColorMaskRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glColorMask");
        t.decimal("r", r);
        t.decimal("g", g);
        t.decimal("b", b);
        t.decimal("a", a);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base fields must match before the channel bytes are compared.
        if (!super.equals(o)) return false;

        RawGLrop_ColorMask that = (RawGLrop_ColorMask) o;

        return r == that.r
                && g == that.g
                && b == that.b
                && a == that.a;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each byte widens to int with its sign kept, so a stored -1 adds -1 to the hash.
        result = 31 * result + r;
        result = 31 * result + g;
        result = 31 * result + b;
        // Example: with base hash h and r=1, g=0, b=0, a=1, the steps give 31h+1, then 961h+31,
        // then 29791h+961, and finally 923521h+29792.
        result = 31 * result + a;
        return result;
    }
}
