/*
 * Collects, for one input method ID, a list of packet-offset ranges, each started by an XIM open
 * reply seen at a packet offset. Adding a range first closes the current last range one offset
 * before the new start. So when offsets arrive in increasing order, each earlier range ends just
 * before the next begins. Lookups scan that list for the range covering an offset, and build()
 * turns each range into QuarkRangeData for a QuarkRangesByInputMethodID.
 */
package com.meldavex.rx.replay.aversion2.tracefile.clientrange;

import com.meldavex.rx.replay.aversion3.tracefile.data.QuarkRangeData;
import com.meldavex.rx.replay.aversion3.tracefile.data.QuarkRangesByInputMethodID;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimOpenReply;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class QuarkRangeByInputMethodID implements Serializable {

    private final int inputMethodID;
    @NotNull
    private final List<QuarkRange> ranges;

    public QuarkRangeByInputMethodID(int inputMethodID) {
        this.inputMethodID = inputMethodID;
        ranges = new ArrayList<QuarkRange>();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QuarkRangeByInputMethodID that = (QuarkRangeByInputMethodID) o;

        if (inputMethodID != that.inputMethodID) return false;
        // Lists compare element by element, so the same ranges in a different order are not equal.
        if (!ranges.equals(that.ranges)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = inputMethodID;
        result = 31 * result + ranges.hashCode();
        return result;
    }

    /**
     * Builds each range in list order into a list presized to the range count, so the result keeps
     * insertion order; with no ranges it holds an empty list.
     */
    public QuarkRangesByInputMethodID build() {
        List<QuarkRangeData> tempRanges = new ArrayList<QuarkRangeData>(ranges.size());
        for (QuarkRange builder : ranges) {
            tempRanges.add(builder.build());
        }
        return new QuarkRangesByInputMethodID(inputMethodID, tempRanges);
    }

    public void addQuarkRange(long packetOffset, RawXimOpenReply reply) {
        // Closing the previous range first keeps ranges contiguous: adding offsets 100 then 250
        // makes the first range end at 249 and the new one start at 250.
        setEndingOffset(packetOffset);
        ranges.add(new QuarkRange(inputMethodID, packetOffset, reply));
    }

    public void setEndingOffset(long packetOffset) {
        // With no ranges yet there is nothing to close, so the call does nothing.
        if (ranges.size() > 0) {
            QuarkRange lastRange = ranges.get(ranges.size() - 1);
            lastRange.setEndingOffset(packetOffset - 1);
        }
    }

    @Nullable
    public IQuarkRange getQuarkRange(long packetOffset) {
        for (QuarkRange range : ranges) {
            if (range.startingOffset <= packetOffset && range.endingOffset >= packetOffset) {
                return range;
            }
        }
        return null;
    }

    @NotNull
    public List<QuarkRange> getRanges() {
        //noinspection ConstantConditions
        return ranges;
    }

}
