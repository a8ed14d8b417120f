package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawCirculateNotifyEvent;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.jetbrains.annotations.NotNull;

/**
 * Data about a CirculateNotifyEvent 
 */
public class CirculateNotifyEvent extends NotifyEvent {

    @NotNull
    private final Place place;

    /**
     * Construct a CirculateNotifyData 
     * @param restackedWindowID The window that just got bumped to the top or the bottom 
     * @param place Whether it was to the top or the bottom 
     */
    public CirculateNotifyEvent(XID restackedWindowID, @NotNull Place place) {
        super(EventCode.CirculateNotify, restackedWindowID);
        this.place = place;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        CirculateNotifyEvent that = (CirculateNotifyEvent) o;

        return place == that.place;
    }

    /**
     * Place is folded into the base hash, so events that are equal here also hash equal.
     */
    @Override public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + place.hashCode();
        return result;
    }

    @Override @NotNull public IRawEvent getRawEvent(int sequence, long byteSequence) {
        // Place is sent as its ordinal, so the declaration order of Place is part of the wire
        // encoding. Reordering its constants changes what clients receive.
        return new RawCirculateNotifyEvent(sequence, isSendEvent(), byteSequence, 
            getRawEventWindow(), getRawWindow(), place.ordinal());
    }
}
