/*
 * Holds one selection-clear event: the timestamp, the window that owned the selection, and the
 * selection atom, all fixed at construction. getEventWindow routes the event by the owner window.
 * In the X11 wire layout these three 4-byte values and 16 padding bytes take 28 bytes of event
 * body. equals, hashCode and debugEventData each use all three values in addition to the inherited
 * state.
 */
package com.meldavex.rx.xserver.clientconnector.event;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.SelectionClear)
public class RawSelectionClearEvent extends RawEventWithSequence {

    @NotNull
    public final RawTIMESTAMP time;
    @NotNull
    public final RawWINDOW owner;
    @NotNull
    public final RawATOM selection;
    @PAD8(16)
    private static final int pad = 0; // 16 bytes

    public RawSelectionClearEvent(final int clientIndex, final boolean sendEvent, final long sequenceNumber,
                                  @NotNull final RawTIMESTAMP time, @NotNull final RawWINDOW owner,
                                  @NotNull final RawATOM selection) {
        super(clientIndex, EventCode.SelectionClear, sendEvent,
              sequenceNumber);

        this.time = time;
        this.owner = owner;
        this.selection = selection;
    }

    @Override
    public int getEventWindow() {
        // Routing uses the owner, which is the only window this event carries.
        return owner.xid;
    }

    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawSelectionClearEvent that = (RawSelectionClearEvent)o;

        // The comparison order differs from hashCode, which does not change the result because
        // every field must match.
        if (!owner.equals(that.owner)) return false;
        if (!selection.equals(that.selection)) return false;
        //noinspection SimplifiableIfStatement
        if (!time.equals(that.time)) return false;

        return true;
    }

    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + time.hashCode();
        result = 31 * result + owner.hashCode();
        result = 31 * result + selection.hashCode();
        return result;
    }

    protected void debugEventData(@NotNull final ProtocolDebugBuilder t) {
        // time and owner use the overload without a name argument, while selection is given the
        // name selection.
        time.debugString(t);
        owner.debugString(t);
        selection.debugString(t, "selection");
    }

}
