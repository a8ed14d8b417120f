/*
 * Holds one motion-history sample, a timestamp with x and y, with equality and hashing over all
 * three fields.
 */
package com.meldavex.rx.xserver.dix.device.deviceclass;

import com.meldavex.rx.xserver.dix.structures.TimeStamp;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Motion History Buffer Support
public class TimeCoord implements Serializable {
    @NotNull protected final TimeStamp time;
    protected final int x;
    protected final int y;

    public TimeCoord(TimeStamp pTime, int pX, int pY) {
        // Builds a new TimeStamp from the argument instead of keeping the caller's reference.
        time = new TimeStamp(pTime);
        x = pX;
        y = pY;
    }

    /**
     * Returns the stored instance itself, not a copy.
     */
    @NotNull
    public TimeStamp getTime() {
        return time;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }


    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        TimeCoord timeCoord = (TimeCoord) o;

        if (x != timeCoord.x)
            return false;
        if (y != timeCoord.y)
            return false;
        if (!time.equals(timeCoord.time))
            return false;

        return true;
    }

    /**
     * Combines time, x and y with the multiply-by-31 scheme, over the same fields equals compares.
     */
    @Override
    public int hashCode() {
        int result = time.hashCode();
        result = 31 * result + x;
        result = 31 * result + y;
        return result;
    }

}
