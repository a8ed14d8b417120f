/*
 * Immutable triple of resolution, minimum and maximum for one axis, each annotated CARD32. It is
 * built either from raw values or by copying from an AxisInfo. debugString prints the three values
 * as decimals, and equals and hashCode cover exactly these three fields.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.dix.device.AxisInfo;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawAXISINFO implements Serializable {
    @CARD32
    public final int resolution;
    @CARD32
    public final int minValue;
    @CARD32
    public final int maxValue;

    public RawAXISINFO(int resolution, int minValue, int maxValue) {
        this.resolution = resolution;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * Copies the three int values from the AxisInfo getters at construction. Later changes to that
     * AxisInfo therefore do not reach this object.
     */
    public RawAXISINFO(AxisInfo axes) {
        resolution = axes.getResolution();
        minValue = axes.getMin();
        maxValue = axes.getMax();
    }

    public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("resolution", resolution);
        protocolDebugBuilder.decimal("min_value", minValue);
        protocolDebugBuilder.decimal("max_value", maxValue);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawAXISINFO that = (RawAXISINFO) o;

        if (maxValue != that.maxValue) return false;
        if (minValue != that.minValue) return false;
        if (resolution != that.resolution) return false;

        return true;
    }

    /**
     * Combines the fields with multiplier 31 in field order; for resolution 1, min 0 and max 100
     * the hash is (1*31+0)*31+100 = 1061.
     */
    @Override
    public int hashCode() {
        int result = resolution;
        result = 31 * result + minValue;
        result = 31 * result + maxValue;
        return result;
    }
}
