package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawCirculateRequestEvent;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.jetbrains.annotations.NotNull;

/**
 * Data about a Circulate Request Event 
 */
public class CirculateRequestEvent extends RequestEvent {
    @NotNull
    private final Place place;

    /**
     * Construct a Circulate Request Event Data structure
     * @param parentID The Window for which the childWindow should be located 
     * @param windowID The Window that should be located 
     * @param place Whether it should be located on Top or on Bottom
     */
    public CirculateRequestEvent(XID parentID, XID windowID, @NotNull Place place) {
        super(EventCode.CirculateRequest, parentID, windowID);
        this.place = place;
    }

    /**
     * Events are equal only if they have the same concrete class, equal base fields and the same
     * place.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        CirculateRequestEvent that = (CirculateRequestEvent) o;

        return place == that.place;
    }

    @Override public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + place.hashCode();
        return result;
    }

    @Override @NotNull public IRawEvent getRawEvent(int sequence, long byteSequence) {
        // Place is sent as its ordinal, so the declaration order of Place is part of the wire
        // encoding. Reordering its constants changes what clients receive.
        return new RawCirculateRequestEvent(sequence, isSendEvent(), 
            byteSequence, getRawParent(), getRawWindow(), place.ordinal());
    }
}
