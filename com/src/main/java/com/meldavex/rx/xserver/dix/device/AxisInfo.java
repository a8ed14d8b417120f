/*
 * Immutable, serializable description of one input device axis: its resolution with lower and
 * upper bounds, and its value range, compared by value.
 */
package com.meldavex.rx.xserver.dix.device;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class AxisInfo implements Serializable {

    private final int resolution;
    private final int minResolution;
    private final int maxResolution;
    private final int minValue;
    private final int maxValue;

    public AxisInfo(int resolution, int minResolution, int maxResolution, int minValue, int maxValue) {
        this.resolution = resolution;
        this.minResolution = minResolution;
        this.maxResolution = maxResolution;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public int getResolution() {
        return resolution;
    }

    public int getMinResolution() {
        return minResolution;
    }

    public int getMaxResolution() {
        return maxResolution;
    }

    /**
     * Returns the lower end of the value range, not a resolution bound.
     */
    public int getMin() {
        return minValue;
    }

    public int getMax() {
        return maxValue;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Requiring the exact class means a subclass instance never equals a plain AxisInfo, which
        // keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        AxisInfo axisInfo = (AxisInfo) o;

        // All five fields take part, the same ones hashCode folds in.
        return maxResolution == axisInfo.maxResolution &&
                maxValue == axisInfo.maxValue &&
                minResolution == axisInfo.minResolution &&
                minValue == axisInfo.minValue &&
                resolution == axisInfo.resolution;
    }

    @Override
    public int hashCode() {
        // Folds the five fields with multiplier 31 in declaration order, and int overflow wraps
        // silently. For example, resolution 1 with all other fields 0 gives 31^4 = 923521.
        int result = resolution;
        result = 31 * result + minResolution;
        result = 31 * result + maxResolution;
        result = 31 * result + minValue;
        result = 31 * result + maxValue;
        return result;
    }
}
