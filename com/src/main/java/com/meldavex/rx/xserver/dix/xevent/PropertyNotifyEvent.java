/*
 * Reports that a property on a window changed. It holds the window XID, the property atom (which
 * may be null), a timestamp and the kind of change. equals and hashCode cover all four plus the
 * base event and handle a null atom. getRawEvent encodes them as a core PropertyNotify for one
 * client and sequence number.
 */
package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawPropertyNotifyEvent;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.structures.PropertyNotification;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PropertyNotifyEvent extends XEvent {
    @NotNull
    private final XID windowID;

    /**
     * Null is allowed here. Equality treats two null atoms as equal, and hashing counts a null
     * atom as 0.
     */
    @Nullable
    private final Atom property;

    private final int time;

    @NotNull
    private final PropertyNotification state;


    public PropertyNotifyEvent(@NotNull final XID windowID, @Nullable final Atom property,
                               final int time, @NotNull final PropertyNotification state) {
        super(EventCode.PropertyNotify);

        this.windowID = windowID;
        this.property = property;
        this.time = time;
        this.state = state;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final PropertyNotifyEvent that = (PropertyNotifyEvent) o;

        return time == that.time &&
               state == that.state &&
               windowID.equals(that.windowID) &&
               !(property != null ? !property.equals(that.property) : that.property != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + windowID.hashCode();
        result = 31 * result + (property != null ? property.hashCode() : 0);
        result = 31 * result + time;
        result = 31 * result + state.hashCode();
        return result;
    }

    @NotNull
    @Override
    public IRawEvent getRawEvent(final int targetClientIndex, final long seqNo) {
        return new RawPropertyNotifyEvent(targetClientIndex, isSendEvent(), seqNo,
                                          new RawWINDOW(windowID.value()),
                                          new RawATOM(Atom.atomKey(property)),
                                          new RawTIMESTAMP(time),
                                          state.ordinal());
    }
}
