/*
 * Joins two points into a line segment. It can hand the end points back as a point list, and it
 * prints, compares and hashes by delegating to RawPOINT.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofPOINT;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A line segment from one point to another.
 */
@DataTypeProtocol
public class RawSEGMENT implements Serializable {
    @NotNull public final RawPOINT from;
    @NotNull public final RawPOINT to;

    /**
     * Both points must be non-null. equals, hashCode and asPoints read them directly, so a null
     * point would make them fail.
     */
    public RawSEGMENT(@NotNull RawPOINT from, @NotNull RawPOINT to) {
        this.from = from;
        this.to = to;
    }

    /**
     * @return the two end points as a list of points in absolute coordinates
     */
    @NotNull
    public LISTofPOINT asPoints() {
        // Lays the coordinates out flat in x, y, x, y order. The segment (1,2)-(3,4) becomes {1,
        // 2, 3, 4}.
        return new LISTofPOINT(new short[] {from.x, from.y, to.x, to.y});
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "segment");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Joins the two toString forms with a dash, so the output looks like "(0,0)-(10,5)".
        return from + "-" + to;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawSEGMENT that = (RawSEGMENT) o;

        // Equality and the hash both come from RawPOINT, so two segments match only when the
        // points match in the same order. A reversed segment does not match.
        return from.equals(that.from)
                && to.equals(that.to);
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + from.hashCode();
        result = 31 * result + to.hashCode();
        return result;
    }
}
