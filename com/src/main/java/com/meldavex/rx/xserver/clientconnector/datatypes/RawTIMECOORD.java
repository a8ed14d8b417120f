/*
 * Holds one motion-history entry, a time and a point, and prints, compares and hashes it by those
 * three values.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A motion history entry: the time and the pointer position.
 */
@DataTypeProtocol
public class RawTIMECOORD implements Serializable {
    /**
     * The time is a CARD32 kept in an int, so times above 2147483647 are stored as negative
     * numbers.
     */
    @CARD32 public final int time;
    @INT16 public final short x;
    @INT16 public final short y;

    public RawTIMECOORD(int time, short x, short y) {
        this.time = time;
        this.x = x;
        this.y = y;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "timecoord");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Masking with 0xFFFFFFFFL prints the time unsigned, so a stored -1 prints as "time
        // 4294967295 (x,y)".
        return "time " + (time & 0xFFFFFFFFL) + " (" + x + "," + y + ")";
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawTIMECOORD that = (RawTIMECOORD) o;

        return time == that.time
                && x == that.x
                && y == that.y;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // The hash uses the signed int time, the same value equals compares.
        result = 31 * result + time;
        result = 31 * result + x;
        result = 31 * result + y;
        return result;
    }
}
