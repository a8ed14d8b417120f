/*
 * Models the X11 FocusIn event: the focus detail in the detail byte, then the window that gained
 * focus and the mode, padded by 23 bytes to the fixed 32-byte size. getDetail and getEventWindow
 * pass these to generic code. The debug hooks print the detail before the sequence number and the
 * window and mode after it, both as enum names.
 */
package com.meldavex.rx.xserver.clientconnector.event;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.structures.NotifyMode;
import com.meldavex.rx.xserver.dix.xevent.EnterLeaveDetail;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.FocusIn)
public class RawFocusInEvent extends RawEventWithSequence {
    /**
     * Stored as a plain int; EnterLeaveDetail is used only to name it in debug output, and
     * getDetail returns it unchanged.
     */
    @DETAIL
    public final int focusDetail;

    @NotNull
    public final RawWINDOW event;

    @CARD8
    public final int mode;

    @PAD8(23)
    private static final int pad = 0;

    public RawFocusInEvent(int clientIndex, boolean sendEvent, long sequenceNumber, int focusDetail, @NotNull RawWINDOW event, int mode) {
        super(clientIndex, EventCode.FocusIn, sendEvent, sequenceNumber);
        this.focusDetail = focusDetail;
        this.event = event;
        this.mode = mode;
    }

    @Override
    public int getEventWindow() {
        return event.xid;
    }

    @Override
    public int getDetail() {
        return focusDetail;
    }

    @Override
    protected void debugEventDetail(@NotNull ProtocolDebugBuilder t) {
        t.enumeration("detail", focusDetail, EnterLeaveDetail.class);
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
        event.debugString(t, "event");
        t.enumeration("mode", mode, NotifyMode.class);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawFocusInEvent that = (RawFocusInEvent) o;

        // event is @NotNull, so it is compared directly. The shared fields, sequence and send flag
        // among them, were already checked by super.equals.
        return focusDetail == that.focusDetail
                && event.equals(that.event)
                && mode == that.mode;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + focusDetail;
        result = 31 * result + event.hashCode();
        result = 31 * result + mode;
        return result;
    }
}
