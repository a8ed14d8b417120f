package com.meldavex.rx.replay.aversion3.tracefile.data;

import com.meldavex.rx.replay.aversion2.tracefile.clientrange.IQuarkRange;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Organizes sections of quark ranges by the Input Method ID they pertain to.
 */
public class QuarkRangesByInputMethodID {

    public final int inputMethodID;
    public final List<QuarkRangeData> ranges;

    /**
     *
     * @param inputMethodID The integer ID of the input method for the ranges
     * @param ranges The ranges; wrapped so they cannot be modified through this object.
     */
    public QuarkRangesByInputMethodID(int inputMethodID, List<QuarkRangeData> ranges) {
        this.inputMethodID = inputMethodID;
        this.ranges = Collections.unmodifiableList(ranges);
    }

    /**
     *
     * @param packetOffset The packet offset that this quark range must contain
     * @return The corresponding Quark Range, null if no range in this object holds quark data during packetOffset
     */
    @Nullable
    public IQuarkRange getQuarkRange(long packetOffset) {
        // This is a linear scan over inclusive bounds. A range of 50..80 contains 50 and 80 but
        // not 81. When ranges overlap, the first listed wins. An empty list always returns null.
        for (QuarkRangeData range : ranges) {
            if (range.startingOffset <= packetOffset && range.endingOffset >= packetOffset) {
                return range;
            }
        }
        return null;
    }
}
