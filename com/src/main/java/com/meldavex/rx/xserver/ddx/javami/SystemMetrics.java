/*
 * Bundles display metrics, look-and-feel metrics, a cursor size and a pointer motion delay into
 * one immutable, serializable value. The static factory gathers all four from the running platform
 * and from system properties. Equality and hashing cover every field, so two snapshots compare
 * equal only when all four match.
 */
package com.meldavex.rx.xserver.ddx.javami;

import com.meldavex.rx.util.SystemProperties;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class SystemMetrics implements Serializable
{
    @NotNull public static SystemMetrics create()
    {
        // Asks the AWT toolkit for the supported cursor size nearest a 64x64 request, and reads
        // the pointer motion delay as an integer system property.
        return new SystemMetrics(DisplayMetrics.create(), LookAndFeelMetrics.create(),
                Toolkit.getDefaultToolkit().getBestCursorSize(64, 64),
                SystemProperties.PointerMotionDelay.getInteger());
    }
    @NotNull
    private final DisplayMetrics displayMetrics;
    @NotNull
    private final LookAndFeelMetrics lookAndFeelMetrics;
    @NotNull
    private final Dimension bestCursorSize;
    /**
     * Held as a plain int, so it goes into the hash directly rather than through a hashCode call.
     */
    private final int pointerMotionDelay;

    private SystemMetrics(@NotNull DisplayMetrics displayMetrics, @NotNull LookAndFeelMetrics lookAndFeelMetrics,
            @NotNull Dimension bestCursorSize, int pointerMotionDelay)
    {
        this.displayMetrics = displayMetrics;
        this.lookAndFeelMetrics = lookAndFeelMetrics;
        this.bestCursorSize = bestCursorSize;
        this.pointerMotionDelay = pointerMotionDelay;
    }

    @NotNull
    public Dimension getBestCursorSize()
    {
        return bestCursorSize;
    }

    @NotNull public DisplayMetrics getDisplayMetrics()
    {
        return displayMetrics;
    }

    @NotNull public LookAndFeelMetrics getLookAndFeelMetrics()
    {
        return lookAndFeelMetrics;
    }

    public int getPointerMotionDelay()
    {
        return pointerMotionDelay;
    }

    @Override public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        SystemMetrics that = (SystemMetrics) obj;

        return pointerMotionDelay == that.pointerMotionDelay && bestCursorSize.equals(that.bestCursorSize) &&
                displayMetrics.equals(that.displayMetrics) && lookAndFeelMetrics.equals(that.lookAndFeelMetrics);
    }

    /**
     * Combines the same four fields that equals compares, multiplying by 31 at each step, so equal
     * snapshots always hash alike.
     */
    @Override public int hashCode()
    {
        int result = displayMetrics.hashCode();
        result = 31 * result + lookAndFeelMetrics.hashCode();
        result = 31 * result + bestCursorSize.hashCode();
        result = 31 * result + pointerMotionDelay;
        return result;
    }
}
