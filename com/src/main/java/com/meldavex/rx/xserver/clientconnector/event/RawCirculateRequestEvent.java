/*
 * Holds one CirculateRequest event as final fields and supplies the value semantics and debug
 * output for it. The constructor passes the client index, the send flag and the sequence number up
 * to RawEventWithSequence, with the CirculateRequest code fixed. It keeps the parent, the
 * circulated window and the place. equals and hashCode fold in the base state first and then these
 * three fields. debugEventData prints the same three fields.
 */
package com.meldavex.rx.xserver.clientconnector.event;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.xevent.Place;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@EventProtocol(EventCode.CirculateRequest)
public class RawCirculateRequestEvent extends RawEventWithSequence {
    @NotNull public final RawWINDOW parent;
    @NotNull public final RawWINDOW window;
    /**
     * Static, so the constant only carries its annotation: it adds no instance state and plays no
     * part in equals or hashCode.
     */
    @PAD8(4)@SuppressWarnings("unused")
    private static final int pad1 = 0;
    /**
     * Place.class names the enum that debugEventData uses to label this value.
     */
    @CARD8@ENUM(Place.class)
    public final int place;
    @PAD8(15)@SuppressWarnings("unused")
    private static final int pad2 = 0;

    public RawCirculateRequestEvent(int clientIndex, boolean sendEvent, long sequenceNumber, @NotNull RawWINDOW parent, @NotNull RawWINDOW window, int place) {
        super(clientIndex, EventCode.CirculateRequest, sendEvent, sequenceNumber);

        this.parent = parent;
        this.window = window;
        this.place = place;
    }

    /**
     * The event is reported against the parent's id, not the id of the window being restacked.
     */
    @Override
    public int getEventWindow() {
        return parent.xid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Checking the base class first means that events with the same fields but a different
        // sequence or client never compare equal.
        if (!super.equals(o)) return false;

        RawCirculateRequestEvent that = (RawCirculateRequestEvent) o;

        if (place != that.place) return false;
        if (!parent.equals(that.parent)) return false;
        return window.equals(that.window);
    }

    @Override
    public int hashCode() {
        // Mixes in the same fields that equals compares, in the usual 31 fold, so equal events
        // always hash alike.
        int result = super.hashCode();
        result = 31 * result + parent.hashCode();
        result = 31 * result + window.hashCode();
        result = 31 * result + place;
        return result;
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
        parent.debugString(t, "parent");
        window.debugString(t, "window");
        t.enumeration("place", place, Place.class);
    }
}
