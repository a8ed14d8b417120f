/*
 * Immutable point made of two RawFIXED coordinates. build turns two ints into one, toString prints
 * both coordinates through getFloat, and equality and hashing rely on RawFIXED.equals and
 * RawFIXED.hashCode.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.render;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A point with 16.16 fixed-point coordinates.
 */
@DataTypeProtocol
public class RawPOINTFIXED implements Serializable {
    /**
     * Not null by contract and unchecked here. equals, hashCode and toString all dereference x and
     * y.
     */
    @NotNull public final RawFIXED x;
    @NotNull public final RawFIXED y;

    public RawPOINTFIXED(@NotNull RawFIXED x, @NotNull RawFIXED y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The size on the wire in 4-byte units.
     */
    public static final int QUADS = 2;

    @NotNull
    public static RawPOINTFIXED build(int x, int y) {
        // Each int goes to RawFIXED.build unchanged, so how it becomes a fixed value is decided
        // entirely by that method.
        return new RawPOINTFIXED(RawFIXED.build(x), RawFIXED.build(y));
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "point");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Prints floats in parentheses with a comma and no space. It does not print the raw
        // fixed-point bits.
        return "(" + x.getFloat() + "," + y.getFloat() + ")";
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawPOINTFIXED that = (RawPOINTFIXED) o;

        return x.equals(that.x)
                && y.equals(that.y);
    }

    @Override
    public int hashCode() {
        int result = 0;
        // x is folded in first and then multiplied by 31, so swapping x and y generally changes
        // the hash.
        result = 31 * result + x.hashCode();
        result = 31 * result + y.hashCode();
        return result;
    }
}
