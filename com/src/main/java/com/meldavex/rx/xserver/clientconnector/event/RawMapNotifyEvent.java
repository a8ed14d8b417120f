/*
 * Holds one decoded MapNotify event as immutable fields: the window the event is reported on, the
 * window that was mapped, and its override-redirect flag. These sit on top of the client index,
 * send flag and sequence number kept by RawEventWithSequence. getEventWindow routes by the event
 * window, equals and hashCode extend the superclass comparison with the three fields, and
 * debugEventData writes them into a ProtocolDebugBuilder.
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

@EventProtocol(EventCode.MapNotify)
public class RawMapNotifyEvent extends RawEventWithSequence {
    public final
    @NotNull
    RawWINDOW event;

    public final
    @NotNull
    RawWINDOW window;

    public final
    @ENUM(XBoolean.class)
    int override;

    /**
     * Annotated as 19 bytes of padding; being static, it adds no per-instance state and never
     * enters equals or hashCode.
     */
    @PAD8(19)
    private static final int pad = 0;

    public RawMapNotifyEvent(int clientIndex, boolean sendEvent, long sequenceNumber, @NotNull final RawWINDOW event, @NotNull final RawWINDOW window, int override) {
        super(clientIndex, EventCode.MapNotify, sendEvent, sequenceNumber);

        this.event = event;
        this.window = window;

        this.override = override;
    }

    /**
     * Reports the event window, not the mapped window, as the window this event belongs to.
     */
    @Override
    public int getEventWindow() {
        return event.xid;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawMapNotifyEvent that = (RawMapNotifyEvent) o;

        if (override != that.override) return false;
        if (!event.equals(that.event)) return false;
        if (!window.equals(that.window)) return false;

        return true;
    }

    /**
     * Folds the super hash, event, window and override with multiplier 31; for example super 1,
     * event 2, window 3 and override 0 give ((1*31+2)*31+3)*31+0 = 31806.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + event.hashCode();
        result = 31 * result + window.hashCode();
        result = 31 * result + override;
        return result;
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
        event.debugString(t, "event");
        window.debugString(t, "window");
        t.enumeration("override-redirect", override, XBoolean.class);
    }

}
