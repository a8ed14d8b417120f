/*
 * Carries one XFixes selection notification as an event with final fields, whose code is fixed to
 * XFixesSelectionNotify and passed to RawEventWithSequence together with the client index,
 * send-event flag and sequence number. Beside the subtype, it holds two windows, a selection atom
 * and two timestamps. equals and hashCode build on the superclass results and cover all six
 * instance fields. debugEventData writes the fields in declaration order, naming subtype through
 * SelectionEventType.
 */
package com.meldavex.rx.xserver.clientconnector.event.xfixes;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.xfixes.protocol.SelectionEventType;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
@EventProtocol(EventCode.XFixesSelectionNotify)
public class RawXFixesSelectionNotifyEvent extends RawEventWithSequence {
    /**
     * getDetail returns this value, and the debug output shows it as a SelectionEventType name.
     */
    @DETAIL
    public final int subtype;

    @NotNull
    public final RawWINDOW window;

    /**
     * A second window, labelled owner in the debug output so it is not confused with window.
     */
    @NotNull
    public final RawWINDOW owner;

    @NotNull
    public final RawATOM selection;

    @NotNull
    public final RawTIMESTAMP timestamp;

    /**
     * Separate from timestamp; equals and hashCode treat the two as distinct fields, so swapping
     * their values yields an unequal event.
     */
    @NotNull
    public final RawTIMESTAMP selectionTimestamp;

    /**
     * Static, so it holds no per-event value and is skipped by equals and hashCode; only the
     * annotation records the padding.
     */
    @PAD8(8)
    @SuppressWarnings("unused")
    private static final int pad = 0;

    public RawXFixesSelectionNotifyEvent(final int clientIndex,
                                         final boolean sendEvent,
                                         final long sequenceNumber,
                                         final int subtype,
                                         @NotNull final RawWINDOW window,
                                         @NotNull final RawWINDOW owner,
                                         @NotNull final RawATOM selection,
                                         @NotNull final RawTIMESTAMP timestamp,
                                         @NotNull final RawTIMESTAMP selectionTimestamp) {

        // The code is fixed here rather than passed in, so every instance reports
        // XFixesSelectionNotify.
        super(clientIndex, EventCode.XFixesSelectionNotify, sendEvent, sequenceNumber);

        this.subtype = subtype;
        this.window = window;
        this.owner = owner;
        this.selection = selection;
        this.timestamp = timestamp;
        this.selectionTimestamp = selectionTimestamp;
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        if (this == other) { return true; }
        if (other == null || getClass() != other.getClass()) { return false; }
        // Any difference in the fields held by the superclass ends the comparison before the
        // subclass fields are read.
        if (!super.equals(other)) { return false; }

        final RawXFixesSelectionNotifyEvent that = (RawXFixesSelectionNotifyEvent) other;

        if (subtype != that.subtype) { return false; }
        if (!owner.equals(that.owner)) { return false; }
        if (!selection.equals(that.selection)) { return false; }
        if (!selectionTimestamp.equals(that.selectionTimestamp)) { return false; }
        return timestamp.equals(that.timestamp) && window
                .equals(that.window);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With a running hash r and subtype 1, this gives 31*r+1; each later field is folded in
        // the same way, in declaration order.
        result = 31 * result + subtype;
        result = 31 * result + window.hashCode();
        result = 31 * result + owner.hashCode();
        result = 31 * result + selection.hashCode();
        result = 31 * result + timestamp.hashCode();
        result = 31 * result + selectionTimestamp.hashCode();
        return result;
    }

    @Override
    public int getDetail() { return subtype; }

    @SuppressWarnings("Duplicates")
    @Override
    protected void debugEventData(@NotNull final ProtocolDebugBuilder t) {
        t.enumeration("subtype", subtype, SelectionEventType.class);
        window.debugString(t);
        owner.debugString(t, "owner");
        selection.debugString(t, "selection");
        timestamp.debugString(t);
        selectionTimestamp.debugString(t, "selection-timestamp");
    }
}
