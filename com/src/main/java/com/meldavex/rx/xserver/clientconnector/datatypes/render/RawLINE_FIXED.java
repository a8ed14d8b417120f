/*
 * Holds a line segment as two RawPOINTFIXED endpoints. The build factory makes the points from
 * four ints through RawPOINTFIXED.build. Equality and hashing tolerate null endpoints.
 * isHorizontal and debugString dereference both points, so those two need non-null endpoints.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.render;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This is a two POINTFIXED values representing the endpoints
 *
 */
@SuppressWarnings("UtilityClass")
@DataTypeProtocol
public class RawLINE_FIXED implements Serializable {

    public final RawPOINTFIXED p1, p2;

    @NotNull
    public static RawLINE_FIXED build(int x1, int y1, int x2, int y2) {
        // Argument order is x1, y1, x2, y2; each pair becomes one endpoint through
        // RawPOINTFIXED.build.
        return new RawLINE_FIXED(RawPOINTFIXED.build(x1, y1), RawPOINTFIXED.build(x2, y2));
    }

    public RawLINE_FIXED(RawPOINTFIXED p1, RawPOINTFIXED p2) {
        this.p1 = p1;
        this.p2 = p2;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        RawLINE_FIXED that = (RawLINE_FIXED) o;

        return !(p1 != null ? !p1.equals(that.p1) : that.p1 != null)
                && !(p2 != null ? !p2.equals(that.p2) : that.p2 != null);

    }

    @Override
    public int hashCode() {
        int result = p1 != null ? p1.hashCode() : 0;
        result = 31 * result + (p2 != null ? p2.hashCode() : 0);
        return result;
    }

    public void debugString(ProtocolDebugBuilder t, String name) {
        t.description(name, "");
        // Indents the two endpoint lines under the name; the matching -2 below restores the level,
        // so later output is not shifted.
        t.indent(2);
        p1.debugString(t, "p1");
        p2.debugString(t, "p2");
        t.indent(-2);
    }

    public boolean isHorizontal() {
        // Compares the raw stored y values exactly, so two endpoints on the same row give true
        // whatever their x values.
        return p1.y.value == p2.y.value;
    }

}
