/*
 * Holds a trapezoid as a top and a bottom fixed-point coordinate plus a left and a right edge
 * line, all fixed once constructed. Two static build methods make one either from ten raw ints or
 * from a RawTRAP given as two horizontal spans. equals and hashCode compare all four parts, and
 * debugString writes them as an indented block.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.render;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Raw TRAPEZOID type.
 */
@DataTypeProtocol
public class RawTRAPEZOID implements Serializable {
    /**
     * 40 >> 2 evaluates to 10, the byte count divided by four.
     */
    public static final int QUADS = 40 >> 2;

    @NotNull
    public final RawFIXED top;
    @NotNull
    public final RawFIXED bottom;
    @NotNull
    public final RawLINE_FIXED left;
    @NotNull
    public final RawLINE_FIXED right;

    /**
     * The ints come in this order: top, bottom, the left edge's top point (ltx, lty) and bottom
     * point (lbx, lby), then the right edge the same way; each group goes to the matching build
     * helper.
     */
    public static RawTRAPEZOID build(int top, int bottom, int ltx, int lty, int lbx, int lby, int rtx, int rty, int rbx, int rby) {
        return new RawTRAPEZOID(RawFIXED.build(top), RawFIXED.build(bottom),
                RawLINE_FIXED.build(ltx, lty, lbx, lby),
                RawLINE_FIXED.build(rtx, rty, rbx, rby)
        );
    }

    /**
     * Turns span form into edge form: each edge joins the top span's end to the bottom span's end
     * on the same side, e.g. the left edge runs from (top.left, top.y) to (bottom.left, bottom.y).
     */
    public static RawTRAPEZOID build(RawTRAP t) {
        return new RawTRAPEZOID(t.top.y, t.bottom.y,
                new RawLINE_FIXED(new RawPOINTFIXED(t.top.left, t.top.y), new RawPOINTFIXED(t.bottom.left, t.bottom.y)),
                new RawLINE_FIXED(new RawPOINTFIXED(t.top.right, t.top.y), new RawPOINTFIXED(t.bottom.right, t.bottom.y))
        );
    }

    public RawTRAPEZOID(@NotNull final RawFIXED top,
                        @NotNull final RawFIXED bottom,
                        @NotNull final RawLINE_FIXED left,
                        @NotNull final RawLINE_FIXED right) {
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so an instance of a subclass never equals a
        // RawTRAPEZOID.
        if (o == null || getClass() != o.getClass()) return false;

        final RawTRAPEZOID that = (RawTRAPEZOID) o;

        return bottom.equals(that.bottom)
                && left.equals(that.left)
                && right.equals(that.right)
                && top.equals(that.top);
    }

    @Override
    public int hashCode() {
        // Folds in the same four fields that equals compares, so equal objects get equal hashes.
        int result = top.hashCode();
        result = 31 * result + bottom.hashCode();
        result = 31 * result + left.hashCode();
        result = 31 * result + right.hashCode();
        return result;
    }

    public void debugString(@NotNull final ProtocolDebugBuilder t, final String name) {
        t.description(name, "");
        // indent(2) and indent(-2) must stay paired, or every line the builder writes afterwards
        // is shifted.
        t.indent(2);
        top.debugString(t, "top");
        bottom.debugString(t, "bottom");
        left.debugString(t, "left");
        right.debugString(t, "right");
        t.indent(-2);
    }
}
