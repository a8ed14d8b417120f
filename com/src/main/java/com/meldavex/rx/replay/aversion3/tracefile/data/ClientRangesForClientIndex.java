package com.meldavex.rx.replay.aversion3.tracefile.data;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A collection of ClientRanges for a single client index.
 */
public class ClientRangesForClientIndex {

    public final int clientIndex;
    public final List<ClientRangeData> ranges;

    /**
     * @param clientIndex The client index these ranges belong to.
     * @param ranges The ranges; wrapped so they cannot be modified through this object.
     */
    public ClientRangesForClientIndex(int clientIndex, List<ClientRangeData> ranges) {
        this.clientIndex = clientIndex;
        this.ranges = Collections.unmodifiableList(ranges);
    }

    /**
     * A client index may connect and disconnect several times, so this method
     * finds the range that contains a given packet offset.
     * @param packetOffset The packet offset to look up
     * @return the ClientRange whose offsets contain the packet offset, or null
     */
    @Nullable public ClientRangeData getClientRange(long packetOffset) {
        // This is a linear scan, and both ends are inclusive. A range of 100..200 matches offsets
        // 100 and 200. If ranges overlap, the earlier one in the list wins.
        for (ClientRangeData range : ranges) {
            if (range.startingOffset <= packetOffset && range.endingOffset >= packetOffset) {
                return range;
            }
        }
        return null;
    }
}
