/*
 * Immutable value type for one ARC of the protocol: six 16-bit fields whose annotations give their
 * wire types, with value equality and a one-line printout for protocol traces.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An arc: the bounding rectangle and the start and extent angles, in 64ths of a degree.
 */
@DataTypeProtocol
public class RawARC implements Serializable {
    /**
     * The size of an ARC on the wire in bytes.
     */
    public static final int sz_xArc = 12;

    /**
     * Six 16-bit fields make up the 12 bytes of sz_xArc; x and y are signed, while width and
     * height are unsigned.
     */
    @INT16 public final int x;
    @INT16 public final int y;
    @CARD16 public final int width;
    @CARD16 public final int height;
    /**
     * Both angles are signed 16-bit values in 64ths of a degree, so 90 degrees is 5760.
     */
    @INT16 public final int angle1;
    @INT16 public final int angle2;

    public RawARC(int x, int y, int width, int height, int angle1, int angle2) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.angle1 = angle1;
        this.angle2 = angle2;
    }

    /**
     * Labels each arc by its index, so a three-arc array prints arc[0], arc[1] and arc[2] in
     * order.
     */
    public static void debugArcArray(@NotNull ProtocolDebugBuilder t, @NotNull RawARC[] arcs) {
        for (int i = 0; i < arcs.length; i++) {
            arcs[i].debugString(t, "arc[" + i + "]");
        }
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "arc");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // An arc at (10,20) of size 30 by 40 from 0 through 5760 prints as ARC (10,20) [30,40] 0
        // 5760.
        return "ARC (" + x + "," + y + ") [" + width + "," + height + "] " + angle1 + " " + angle2;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawARC that = (RawARC) o;

        return x == that.x
                && y == that.y
                && width == that.width
                && height == that.height
                && angle1 == that.angle1
                && angle2 == that.angle2;
    }

    @Override
    public int hashCode() {
        // Folds the six fields with factor 31 in the same order that equals compares them, so
        // equal arcs always hash alike.
        int result = 0;
        result = 31 * result + x;
        result = 31 * result + y;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + angle1;
        result = 31 * result + angle2;
        return result;
    }
}
