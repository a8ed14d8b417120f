/*
 * Holds the indicator maps of a keyboard: a 32-bit mask saying which indicators are sent, a second
 * mask, a count, and the maps themselves. The annotation sizes the map array from the mask rather
 * than from the count. All four fields take part in equality and hashing.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The indicator maps of an XKB keyboard: the mask of indicators sent and one map per bit set in it.
 */
@DataTypeProtocol
public class XKBIndicatorMap implements Serializable {
    /**
     * Each set bit in which accounts for one XKBIndicator in indicators.
     */
    @CARD32 public final int which;
    @CARD32 public final int realIndicators;
    /**
     * nIndicators is stored, printed and compared, but the array length is never taken from it.
     */
    @CARD8 public final int nIndicators;
    /**
     * The length is the number of set bits in which: which 0b1011 has three bits set, so three
     * XKBIndicator entries follow.
     */
    @OBJECT_ARRAY("Integer.bitCount(that.which)") @NotNull public final XKBIndicator[] indicators;

    public XKBIndicatorMap(int which, int realIndicators, int nIndicators, @NotNull XKBIndicator[] indicators) {
        this.which = which;
        this.realIndicators = realIndicators;
        this.nIndicators = nIndicators;
        this.indicators = indicators;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "indicator-map");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        return "which=" + which + ", " + "realIndicators=" + realIndicators + ", " + "nIndicators=" + nIndicators + ", " + "indicators=" + Arrays.toString(indicators);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XKBIndicatorMap that = (XKBIndicatorMap) o;

        // Arrays.equals compares the maps by their own equals, in order, so the same maps in
        // another order are not equal.
        return which == that.which
                && realIndicators == that.realIndicators
                && nIndicators == that.nIndicators
                && Arrays.equals(indicators, that.indicators);
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + which;
        result = 31 * result + realIndicators;
        result = 31 * result + nIndicators;
        result = 31 * result + Arrays.hashCode(indicators);
        return result;
    }
}
