/*
 * Holds one outline of an XKB shape: a corner radius and a list of points whose count is carried
 * beside it. Instances are immutable value holders. equals and hashCode compare the count, the
 * radius and the points by content, and debugString writes the toString text under outline or a
 * given label.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An outline of an XKB geometry shape: its points and corner radius.
 */
@DataTypeProtocol
public class XKBOutline implements Serializable {
    @CARD8 public final int nPoints;
    @CARD8 public final int cornerRadius;
    /**
     * The annotation ties this length to nPoints. The constructor keeps the array as passed and
     * does not check its length, so an object built by hand can hold a count that differs from the
     * array.
     */
    @OBJECT_ARRAY("that.nPoints") @NotNull public final XKBPoint[] points;

    public XKBOutline(int nPoints, int cornerRadius, @NotNull XKBPoint[] points) {
        this.nPoints = nPoints;
        this.cornerRadius = cornerRadius;
        this.points = points;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "outline");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        return "nPoints=" + nPoints + ", " + "cornerRadius=" + cornerRadius + ", " + "points=" + Arrays.toString(points);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XKBOutline that = (XKBOutline) o;

        return nPoints == that.nPoints
                && cornerRadius == that.cornerRadius
                && Arrays.equals(points, that.points);
    }

    @Override
    public int hashCode() {
        // Folds the count, the radius and the point contents in the order that equals checks them,
        // multiplying by 31 at each step.
        int result = 0;
        result = 31 * result + nPoints;
        result = 31 * result + cornerRadius;
        result = 31 * result + Arrays.hashCode(points);
        return result;
    }
}
