/*
 * Groups three RawFIXED values, named left, right and y, as an immutable value with field-wise
 * equality and a 31-based hash over all three. debugString prints them as a labelled block, and
 * RawTRAP uses two of these blocks for its top and bottom.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.render;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawSPANFIXED implements Serializable {
    @NotNull
    public final RawFIXED left;
    @NotNull
    public final RawFIXED right;
    @NotNull
    public final RawFIXED y;

    public RawSPANFIXED(@NotNull RawFIXED left, @NotNull RawFIXED right, @NotNull RawFIXED y) {
        this.left = left;
        this.right = right;
        this.y = y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final RawSPANFIXED that = (RawSPANFIXED) o;

        // All three fields are declared non-null and are dereferenced without checks, so a null
        // given to the constructor would fail here.
        if (!left.equals(that.left)) return false;
        if (!right.equals(that.right)) return false;
        if (!y.equals(that.y)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = left.hashCode();
        result = 31 * result + right.hashCode();
        result = 31 * result + y.hashCode();
        return result;
    }

    /**
     * Writes the name as a heading with an empty description, then the three values two indent
     * steps deeper. The closing indent(-2) balances the opening one, so the builder returns to the
     * caller's indentation.
     */
    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, "");
        t.indent(2);

        left.debugString(t, "left");
        right.debugString(t, "right");
        y.debugString(t, "y");

        t.indent(-2);
    }
}
