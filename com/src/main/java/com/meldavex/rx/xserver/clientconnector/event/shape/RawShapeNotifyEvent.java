/*
 * Reports that a window's shape changed, as a sequenced event whose detail byte is the shape kind.
 * After the window, extents rectangle, timestamp and shaped byte come 11 bytes of padding. A
 * static field describes that padding, so the layout annotations can place it without storing
 * anything per event. getEventWindow and getDetail expose the window id and shape kind to callers
 * that work with any event, and the two debug hooks print the detail and the body separately.
 */
package com.meldavex.rx.xserver.clientconnector.event.shape;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.ShapeNotify)
public class RawShapeNotifyEvent extends RawEventWithSequence {
    @DETAIL
    public final int shapeKind;

    public final RawWINDOW affectedWindow;

    public final RawRECTANGLE extents;

    public final RawTIMESTAMP serverTime;

    @CARD8
    public final int shaped;

    /**
     * Static and final, so it belongs to no instance and stays out of equals and hashCode; only
     * its annotation records the 11 padding bytes.
     */
    @PAD8(11)
    private static final int pad = 0;

    public RawShapeNotifyEvent(int clientIndex, boolean sendEvent, long sequenceNumber, int shapeKind, RawWINDOW affectedWindow, RawRECTANGLE extents, RawTIMESTAMP serverTime, int shaped) {
        // The send-event flag is taken from the caller here, unlike the events that fix it at
        // false.
        super(clientIndex, EventCode.ShapeNotify, sendEvent, sequenceNumber);
        this.shapeKind = shapeKind;
        this.affectedWindow = affectedWindow;
        this.extents = extents;
        this.serverTime = serverTime;
        this.shaped = shaped;
    }

    @Override
    public int getEventWindow() {
        return affectedWindow.xid;
    }

    @Override
    public int getDetail() {
        // The shape kind doubles as the event detail, which is also why it is printed by
        // debugEventDetail instead of debugEventData.
        return shapeKind;
    }

    @Override
    protected void debugEventDetail(@NotNull ProtocolDebugBuilder t) {
        t.decimal("shape-kind", shapeKind);
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
        affectedWindow.debugString(t, "affected-window");
        extents.debugString(t, "extents");
        serverTime.debugString(t, "server-time");
        t.decimal("shaped", shaped);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawShapeNotifyEvent that = (RawShapeNotifyEvent) o;

        // Objects.equals treats two nulls as equal and one null as unequal, so events built with
        // null windows, extents or times still compare without throwing.
        return shapeKind == that.shapeKind
                && Objects.equals(affectedWindow, that.affectedWindow)
                && Objects.equals(extents, that.extents)
                && Objects.equals(serverTime, that.serverTime)
                && shaped == that.shaped;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + shapeKind;
        // Objects.hashCode gives 0 for null, which matches the null handling in equals.
        result = 31 * result + Objects.hashCode(affectedWindow);
        result = 31 * result + Objects.hashCode(extents);
        result = 31 * result + Objects.hashCode(serverTime);
        result = 31 * result + shaped;
        return result;
    }
}
