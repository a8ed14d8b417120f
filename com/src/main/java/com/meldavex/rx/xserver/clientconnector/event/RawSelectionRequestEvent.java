/*
 * Holds one selection-request event: the timestamp, the owner and requestor windows, and the
 * selection, target and property atoms, all set once by the constructor. getEventWindow returns
 * the owner, so the event is tied to the selection owner's window rather than the requestor's. In
 * the X11 wire layout six 4-byte values and 4 padding bytes take 28 bytes of event body. equals,
 * hashCode and debugEventData each use all six fields plus the inherited state.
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

@EventProtocol(EventCode.SelectionRequest)
public class RawSelectionRequestEvent extends RawEventWithSequence {

    @NotNull
    public final RawTIMESTAMP time;
    /**
     * Owner and requestor are both windows; only owner is used by getEventWindow.
     */
    @NotNull
    public final RawWINDOW owner;
    @NotNull
    public final RawWINDOW requestor;
    @NotNull
    public final RawATOM selection;
    @NotNull
    public final RawATOM target;
    @NotNull
    public final RawATOM property;
    /**
     * Only 4 padding bytes remain here because this event carries the most fields of the selection
     * events.
     */
    @PAD8(4)
    private static final int pad = 0; // 4 bytes

    public RawSelectionRequestEvent(final int clientIndex, final boolean sendEvent, final long sequenceNumber,
                                    @NotNull final RawTIMESTAMP time, @NotNull final RawWINDOW owner,
                                    @NotNull final RawWINDOW requestor, @NotNull final RawATOM selection,
                                    @NotNull final RawATOM target, @NotNull final RawATOM property) {
        super(clientIndex, EventCode.SelectionRequest, sendEvent,
              sequenceNumber);

        this.time = time;
        this.owner = owner;
        this.requestor = requestor;
        this.selection = selection;
        this.target = target;
        this.property = property;
    }

    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawSelectionRequestEvent event = (RawSelectionRequestEvent)o;

        // All six fields must match; the comparisons stop at the first mismatch, starting with
        // owner.
        if (!owner.equals(event.owner)) return false;
        if (!property.equals(event.property)) return false;
        if (!requestor.equals(event.requestor)) return false;
        if (!selection.equals(event.selection)) return false;
        if (!target.equals(event.target)) return false;
        //noinspection SimplifiableIfStatement
        if (!time.equals(event.time)) return false;

        return true;
    }

    public int hashCode() {
        int result = super.hashCode();
        // Fields are hashed in declaration and constructor order, not in the order used by equals.
        result = 31 * result + time.hashCode();
        result = 31 * result + owner.hashCode();
        result = 31 * result + requestor.hashCode();
        result = 31 * result + selection.hashCode();
        result = 31 * result + target.hashCode();
        result = 31 * result + property.hashCode();
        return result;
    }

    @Override
    public int getEventWindow() {
        return owner.xid;
    }

    /**
     * time is written with the overload that takes no name; every other field is given its own
     * name.
     */
    protected void debugEventData(@NotNull final ProtocolDebugBuilder t) {
        time.debugString(t);
        owner.debugString(t, "owner");
        requestor.debugString(t, "requestor");
        selection.debugString(t, "selection");
        target.debugString(t, "target");
        property.debugString(t, "property");
    }

}
