/*
 * Holds a triangle as three fixed-point vertices, fixed after construction; equals and hashCode
 * compare the vertices in order, and debugString writes them as an indented block labelled p1 to
 * p3.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.render;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Raw TRIANGLE type.
 */
@DataTypeProtocol
public class RawTRIANGLE implements Serializable {
    /**
     * 24 >> 2 evaluates to 6, the byte count divided by four.
     */
    public static final int QUADS = 24 >> 2;

    @NotNull
    public final RawPOINTFIXED p1;
    @NotNull
    public final RawPOINTFIXED p2;
    @NotNull
    public final RawPOINTFIXED p3;

    public RawTRIANGLE(@NotNull final RawPOINTFIXED p1,
                       @NotNull final RawPOINTFIXED p2,
                       @NotNull final RawPOINTFIXED p3
    ) {
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final RawTRIANGLE that = (RawTRIANGLE) o;

        // Vertices are compared position by position, so the same triangle with its points listed
        // in another order is not equal.
        return
                p1.equals(that.p1)
                        &&
                        p2.equals(that.p2)
                        &&
                        p3.equals(that.p3);
    }

    @Override
    public int hashCode() {
        // Order-sensitive like equals: p1, p2 and p3 are folded in turn with the factor 31.
        int result = p1.hashCode();
        result = 31 * result + p2.hashCode();
        result = 31 * result + p3.hashCode();
        return result;
    }

    public void debugString(@NotNull final ProtocolDebugBuilder t, final String name) {
        t.description(name, "");
        // The indent(2) here must be undone by the indent(-2) after the last vertex.
        t.indent(2);
        p1.debugString(t, "p1");
        p2.debugString(t, "p2");
        p3.debugString(t, "p3");
        t.indent(-2);
    }
}
