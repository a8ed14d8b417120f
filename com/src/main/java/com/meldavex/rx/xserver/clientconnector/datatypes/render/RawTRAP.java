/*
 * Represents a trapezoid as a top and a bottom RawSPANFIXED, with field-wise equality and nested
 * debug output. The static build method assembles one from six raw ints, taking left, right and y
 * for the top and then left, right and y for the bottom. Each int is wrapped through
 * RawFIXED.build.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.render;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawTRAP implements Serializable {
    /**
     * Size in INT32 units.
     */
    public static final int QUADS = 6;

    @NotNull
    public final RawSPANFIXED top;
    @NotNull
    public final RawSPANFIXED bottom;

    /**
     * Trap coordinates as INT32s. For conversion.
     *
     * Ordering must match serial order in the protocol.
     */
    @NotNull
    public static RawTRAP build(int leftTop, int rightTop, int topY, int leftBottom, int rightBottom, int bottomY) {
        // The six arguments match QUADS, three for each span. Example: build(a, b, c, d, e, f)
        // gives a top of (a, b, c) and a bottom of (d, e, f).
        return new RawTRAP(
                        new RawSPANFIXED(RawFIXED.build(leftTop), RawFIXED.build(rightTop), RawFIXED.build(topY)),
                        new RawSPANFIXED(RawFIXED.build(leftBottom), RawFIXED.build(rightBottom), RawFIXED.build(bottomY))
        );
    }

    public RawTRAP(@NotNull RawSPANFIXED top, @NotNull RawSPANFIXED bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final RawTRAP that = (RawTRAP) o;

        // Bottom is checked before top, which does not change the result because both must be
        // equal.
        if (!bottom.equals(that.bottom)) return false;
        if (!top.equals(that.top)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = top.hashCode();
        result = 31 * result + bottom.hashCode();
        return result;
    }

    /**
     * Follows the same heading-then-indent pattern as RawSPANFIXED, so each span's three values
     * end up two nested indent steps below the trap's name.
     */
    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, "");
        t.indent(2);
        top.debugString(t, "top");
        bottom.debugString(t, "bottom");
        t.indent(-2);
    }
}
