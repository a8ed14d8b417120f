/*
 * Carries one XFixes cursor notification as an event with final fields, whose code is fixed to
 * XFixesCursorNotify and handed to RawEventWithSequence together with the client index, send-event
 * flag and sequence number. equals and hashCode extend the superclass versions over the five
 * instance fields. getDetail returns subtype and getEventWindow returns the xid of window.
 * debugEventData writes the fields in declaration order, naming subtype through CursorEventType.
 */
package com.meldavex.rx.xserver.clientconnector.event.xfixes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.xfixes.protocol.CursorEventType;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
@EventProtocol(EventCode.XFixesCursorNotify)
public class RawXFixesCursorNotifyEvent extends RawEventWithSequence {
    /**
     * The detail value for this event; debugEventData shows it as a CursorEventType name.
     */
    @DETAIL
    public final int subtype;
    @NotNull
    public final RawWINDOW window;
    /**
     * Stored in a signed Java int, so a value at or above 2^31 shows as negative in Java
     * arithmetic while its bits stay the same.
     */
    @CARD32
    public final int cursorSerial;
    @NotNull
    public final RawTIMESTAMP timestamp;
    @NotNull
    public final RawATOM name;
    /**
     * Private and static, so it is outside instance state and ignored by equals and hashCode; only
     * the annotation marks the padding.
     */
    @SuppressWarnings("unused")
    @PAD8(12)
    private static final int pad = 0;

    public RawXFixesCursorNotifyEvent(final int clientIndex,
                                      final boolean sendEvent,
                                      final long sequenceNumber,
                                      final int subtype,
                                      @NotNull final RawWINDOW window,
                                      final int cursorSerial,
                                      @NotNull final RawTIMESTAMP timestamp,
                                      @NotNull final RawATOM name) {

        super(clientIndex, EventCode.XFixesCursorNotify, sendEvent, sequenceNumber);

        this.subtype = subtype;
        this.window = window;
        this.cursorSerial = cursorSerial;
        this.timestamp = timestamp;
        this.name = name;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) { return true; }
        // An exact class match keeps subclasses unequal to this class and keeps equals symmetric.
        if (other == null || getClass() != other.getClass()) { return false; }
        if (!super.equals(other)) { return false; }
        final RawXFixesCursorNotifyEvent that = (RawXFixesCursorNotifyEvent) other;

        if (cursorSerial != that.cursorSerial) { return false; }
        if (subtype != that.subtype) { return false; }
        if (!name.equals(that.name)) { return false; }
        // The && returns false as soon as timestamp differs, so window is compared only when every
        // other field matches.
        return timestamp.equals(that.timestamp) && window
                .equals(that.window);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + subtype;
        result = 31 * result + window.hashCode();
        result = 31 * result + cursorSerial;
        result = 31 * result + timestamp.hashCode();
        result = 31 * result + name.hashCode();
        return result;
    }

    @Override
    public int getDetail() { return subtype; }

    /**
     * Returns the raw xid held by window, not the RawWINDOW object itself.
     */
    @Override
    public int getEventWindow() { return window.xid; }

    @SuppressWarnings("Duplicates")
    @Override
    protected void debugEventData(@NotNull final ProtocolDebugBuilder t) {
        t.enumeration("subtype", subtype, CursorEventType.class);
        window.debugString(t);
        t.decimal("cursor-serial", cursorSerial);
        timestamp.debugString(t);
        name.debugString(t, "name");
    }
}
