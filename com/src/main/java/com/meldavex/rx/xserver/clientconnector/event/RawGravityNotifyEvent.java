/*
 * Holds one GravityNotify event: the window that moved, the window the event is reported on, and
 * the new x and y. The coordinates are signed 16-bit values kept as Java shorts, so the
 * constructor stores them without a range check. equals, hashCode and debugEventData cover the
 * same four fields on top of the base sequence data.
 */
package com.meldavex.rx.xserver.clientconnector.event;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.GravityNotify)
public class RawGravityNotifyEvent extends RawEventWithSequence {

    public RawGravityNotifyEvent(int clientIndex, boolean sendEvent, long sequenceNumber,
                                 @NotNull RawWINDOW event,
                                 @NotNull RawWINDOW window,
                                 short x,
                                 short y) {
        super(clientIndex, EventCode.GravityNotify, sendEvent, sequenceNumber);
        this.event = event;
        this.window = window;
        this.x = x;
        this.y = y;
    }

    @NotNull
    public final RawWINDOW event;

    @NotNull
    public final RawWINDOW window;

    /**
     * This is a signed INT16, from -32768 to 32767, so negative positions are valid.
     */
    @INT16
    public final short x;

    @INT16
    public final short y;

    /**
     * 16 unused bytes follow x and y to fill out the event.
     */
    @PAD8(16)
    private static final int pad = 0;

    @Override
    public int getEventWindow() {
        // This reports on event, not window: event names the window the notification is delivered
        // for, while window is the one that moved.
        return event.xid;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if(!super.equals(o)) return false;

        RawGravityNotifyEvent that = (RawGravityNotifyEvent) o;

        if (x != that.x) return false;
        if (y != that.y) return false;
        if (!event.equals(that.event)) return false;
        return window.equals(that.window);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + event.hashCode();
        result = 31 * result + window.hashCode();
        // The cast sign-extends, so x = -1 adds -1, not 65535, to the running hash.
        result = 31 * result + (int) x;
        result = 31 * result + (int) y;
        return result;
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
        event.debugString(t, "event");
        window.debugString(t, "window");
        t.decimal("x", x);
        t.decimal("y", y);
    }


}
