/*
 * Stores a point with short coordinates, and prints, compares and hashes it by x and y. RawSEGMENT
 * is built from two of these.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A point with signed 16-bit coordinates.
 */
@DataTypeProtocol
public class RawPOINT implements Serializable {
    @INT16 public final short x;
    @INT16 public final short y;

    public RawPOINT(short x, short y) {
        this.x = x;
        this.y = y;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "point");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        // Both debugString forms print the toString text as a description, not as separate
        // numbers.
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Negative coordinates keep their sign, so x -3 and y 7 print as "(-3,7)".
        return "(" + x + "," + y + ")";
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawPOINT that = (RawPOINT) o;

        return x == that.x
                && y == that.y;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // The shorts widen to int with their sign. The 31-fold is then taken over x and y, the
        // same two values equals compares.
        result = 31 * result + x;
        result = 31 * result + y;
        return result;
    }
}
