/*
 * Represents a window-destruction notice with two window fields, event and window, over
 * RawEventWithSequence. getEventWindow returns event's xid, not window's, and debugEventData
 * prints both in that order; equals and hashCode add both to the superclass's result.
 */
package com.meldavex.rx.xserver.clientconnector.event;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.DestroyNotify)
public class RawDestroyNotifyEvent extends RawEventWithSequence {
    public final RawWINDOW event;

    public final RawWINDOW window;

    /**
     * Static padding marker with no instance state, so it plays no part in equals or hashCode.
     */
    @PAD8(20)
    private static final int pad = 0;

    public RawDestroyNotifyEvent(int clientIndex, boolean sendEvent, long sequenceNumber, RawWINDOW event, RawWINDOW window) {
        super(clientIndex, EventCode.DestroyNotify, sendEvent, sequenceNumber);
        this.event = event;
        this.window = window;
    }

    @Override
    public int getEventWindow() {
        return event.xid;
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
        event.debugString(t, "event");
        window.debugString(t, "window");
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawDestroyNotifyEvent that = (RawDestroyNotifyEvent) o;

        // Objects.equals treats two null windows as equal, but getEventWindow dereferences event
        // and debugEventData dereferences both fields, so those calls need them non-null.
        return Objects.equals(event, that.event)
                && Objects.equals(window, that.window);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Objects.hashCode(event);
        result = 31 * result + Objects.hashCode(window);
        return result;
    }
}
