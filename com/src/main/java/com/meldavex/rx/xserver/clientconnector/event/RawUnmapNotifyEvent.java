/*
 * Holds one unmap-notify event: the window the event is reported on, the window that was unmapped,
 * and a from-configure flag, all set once in the constructor. getEventWindow returns the unmapped
 * window's xid rather than the event field. In the X11 wire layout the two windows, the one-byte
 * flag and 19 padding bytes take 28 bytes of event body. equals and hashCode use all three fields
 * besides the inherited ones, and debugEventData writes the flag as an XBoolean.
 */
package com.meldavex.rx.xserver.clientconnector.event;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.UnmapNotify)
public class RawUnmapNotifyEvent extends RawEventWithSequence {

    @NotNull
    public final RawWINDOW event;
    @NotNull
    public final RawWINDOW window;
    /**
     * Compared and hashed as a raw int; its XBoolean reading is used only for debug output.
     */
    @ENUM(XBoolean.class)
    public final int fromConfigure;
    @PAD8(19)
    private static final int pad = 0; // 19 bytes

    public RawUnmapNotifyEvent(final int clientIndex, final boolean sendEvent,
                               final long sequenceNumber, @NotNull final RawWINDOW event,
                               @NotNull final RawWINDOW window,
                               final int fromConfigure) {
        super(clientIndex, EventCode.UnmapNotify, sendEvent,
              sequenceNumber);

        this.event = event;
        this.window = window;
        this.fromConfigure = fromConfigure;
    }

    @Override
    public int getEventWindow() {
        // Routing uses window, not event, whereas the reparent event returns its event field.
        return window.xid;
    }

    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawUnmapNotifyEvent that = (RawUnmapNotifyEvent)o;

        if (fromConfigure != that.fromConfigure) return false;
        if (!event.equals(that.event)) return false;
        //noinspection SimplifiableIfStatement
        if (!window.equals(that.window)) return false;

        return true;
    }

    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + event.hashCode();
        result = 31 * result + window.hashCode();
        result = 31 * result + fromConfigure;
        return result;
    }

    protected void debugEventData(@NotNull final ProtocolDebugBuilder t) {
        event.debugString(t, "event");
        window.debugString(t, "window");
        t.enumeration("from-configure", fromConfigure, XBoolean.class);
    }

}
