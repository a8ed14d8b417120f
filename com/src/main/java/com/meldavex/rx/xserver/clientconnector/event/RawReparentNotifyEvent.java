/*
 * Holds one reparent notification as an immutable value: the window the event is reported on, the
 * reparented window, its new parent, its x and y position and the override-redirect flag. The
 * constructor hands the client index, event code, send-event flag and sequence number to the base
 * constructor, then sets each field once. In the X11 wire layout the three windows, two
 * coordinates, the flag and 11 padding bytes take 28 bytes of event body. equals and hashCode
 * cover the same fields on top of the inherited ones, and debugEventData writes them in
 * declaration order.
 */
package com.meldavex.rx.xserver.clientconnector.event;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.ReparentNotify)
public class RawReparentNotifyEvent extends RawEventWithSequence {

    /**
     * Window the notification is reported on; getEventWindow returns its xid.
     */
    @NotNull
    public final RawWINDOW event;
    @NotNull
    public final RawWINDOW window;
    @NotNull
    public final RawWINDOW parent;
    /**
     * Signed 16-bit coordinate, so negative positions are kept; hashCode widens it with sign
     * extension, so x = -1 adds -1 to the running result.
     */
    @INT16
    public final short x; // short: 2 bytes
    @INT16
    public final short y; // short: 2 bytes
    /**
     * Held as an int, but typed on the wire as an XBoolean enumeration; debugEventData prints it
     * under the name override-redirect.
     */
    @ENUM(XBoolean.class)
    public final int override;
    /**
     * Static, so it adds no per-instance state; only its annotation matters for the layout.
     */
    @PAD8(11)
    private static final int pad = 0; // 11 bytes

    public RawReparentNotifyEvent(final int clientIndex, final boolean sendEvent, final long sequenceNumber,
                                  @NotNull final RawWINDOW event, @NotNull final RawWINDOW window, @NotNull final RawWINDOW parent,
                                  final short x, final short y,
                                  final int override) {
        super(clientIndex, EventCode.ReparentNotify, sendEvent,
              sequenceNumber);

        this.event = event;
        this.window = window;
        this.parent = parent;
        this.x = x;
        this.y = y;
        this.override = override;
    }

    @Override
    public int getEventWindow() {
        return event.xid;
    }

    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Inherited fields are compared first; the exact getClass check above means a subclass
        // instance is never equal to this one.
        if (!super.equals(o)) return false;

        final RawReparentNotifyEvent that = (RawReparentNotifyEvent)o;

        if (override != that.override) return false;
        //noinspection SimplifiableIfStatement
        if (x != that.x) return false;
        if (y != that.y) return false;
        if (!event.equals(that.event)) return false;
        if (!parent.equals(that.parent)) return false;
        return window.equals(that.window);
    }

    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + event.hashCode();
        result = 31 * result + window.hashCode();
        result = 31 * result + parent.hashCode();
        result = 31 * result + (int)x;
        result = 31 * result + (int)y;
        result = 31 * result + override;
        return result;
    }

    protected void debugEventData(@NotNull final ProtocolDebugBuilder t) {
        event.debugString(t, "event");
        window.debugString(t, "window");
        parent.debugString(t, "parent");

        t.decimal("x", x);
        t.decimal("y", y);
        t.enumeration("override-redirect", override, XBoolean.class);
    }

}
