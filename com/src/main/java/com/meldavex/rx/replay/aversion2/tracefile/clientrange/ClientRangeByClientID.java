/*
 * Keeps, in the order they were added, every connection range seen for one client id. Adding a
 * range gives the previous range an implied end one byte and one packet before the new start.
 * Lookups scan the list from the front for a range whose bounds contain an offset. Instance
 * numbers count from 1.
 */
package com.meldavex.rx.replay.aversion2.tracefile.clientrange;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawBYTE_ORDER;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ClientRangeByClientID {
    private final int clientID;
    private final List<ClientRange> ranges;

    public ClientRangeByClientID(int clientID) {
        this.clientID = clientID;
        ranges = new ArrayList<ClientRange>();
    }

    public int getClientIndex() {
        return clientID;
    }

    public void addClientRange(long packetOffset, int packetIndex, RawBYTE_ORDER rawByteOrder) {
        setImpliedEndingOffset(packetOffset, packetIndex);  // just in case a sample has multiple connections on the same id
        ranges.add(new ClientRange(clientID, packetOffset, packetIndex, ranges.size()+1, rawByteOrder));
    }

    public void setImpliedEndingOffset(long packetOffset, int packetIndex) {
        final ClientRange lastRange = getLastRange();
        if (lastRange != null) {
            // For example, a new connection at offset 500 and packet 10 ends the previous range at
            // 499 and packet 9. This happens only if that range has no end yet.
            lastRange.setImpliedEndingOffset(packetOffset-1, packetIndex-1);
        }
    }

    @Nullable
    public ClientRange getClientRange(long packetOffset) {
        for(ClientRange range: ranges) {    // move in forward direction
            // Both bounds are inclusive. A range that is still open ends at Long.MAX_VALUE, so it
            // matches any later offset.
            if (range.startingOffset <= packetOffset && range.endingOffset >= packetOffset) {
                return range;
            }
        }
        return null;
    }

    public List<ClientRange> getRanges() {
        return ranges;
    }

    @Nullable
    public ClientRange getLastRange() {
        return ranges.isEmpty() ? null : ranges.get(ranges.size()-1);
    }
}
