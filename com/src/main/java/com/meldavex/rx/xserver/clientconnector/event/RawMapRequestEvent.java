/*
 * Holds one decoded MapRequest event: the parent window and the window whose mapping is requested,
 * both required non-null, plus the sequence data kept by RawEventWithSequence. equals and hashCode
 * compare the superclass state first and then both windows, and debugEventData prints parent
 * before window.
 */
package com.meldavex.rx.xserver.clientconnector.event;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.MapRequest)
public class RawMapRequestEvent extends RawEventWithSequence {
    public final
    @NotNull

    RawWINDOW parent;
    public final
    @NotNull

    RawWINDOW window;

    /**
     * Annotated as 20 bytes of padding; static, so it is not part of equality or hashing.
     */
    @PAD8(20)
    private static final int pad = 0;

    public RawMapRequestEvent(int clientIndex, boolean sendEvent, long sequenceNumber, @NotNull final RawWINDOW parent, @NotNull final RawWINDOW window) {
        super(clientIndex, EventCode.MapRequest, sendEvent, sequenceNumber);

        this.parent = parent;
        this.window = window;
    }

    /**
     * The event is attributed to the requested window rather than to its parent.
     */
    @Override
    public int getEventWindow() {
        return window.xid;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Requires an exact class match, so a subclass instance never equals this one even when
        // every field matches.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawMapRequestEvent that = (RawMapRequestEvent) o;

        if (!parent.equals(that.parent)) return false;
        if (!window.equals(that.window)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + parent.hashCode();
        result = 31 * result + window.hashCode();
        return result;
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
        parent.debugString(t, "parent");
        window.debugString(t, "window");
    }
}
