/*
 * Holds one selection-notify event: the timestamp, the requesting window, and the selection,
 * target and property atoms, each set once in the constructor. getEventWindow returns the
 * requestor window. In the X11 wire layout five 4-byte values plus 8 padding bytes take 28 bytes
 * of event body. equals and hashCode cover all five values on top of the inherited state, and
 * debugEventData writes them in declaration order, naming every one but the timestamp.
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

@EventProtocol(EventCode.SelectionNotify)
public class RawSelectionNotifyEvent extends RawEventWithSequence {

    /**
     * The fields are declared in wire order; the padding annotation after them fills the rest of
     * the event body.
     */
    @NotNull
    public final RawTIMESTAMP time;
    @NotNull
    public final RawWINDOW requestor;
    @NotNull
    public final RawATOM selection;
    @NotNull
    public final RawATOM target;
    @NotNull
    public final RawATOM property;
    @PAD8(8)
    private static final int pad = 0; // 8 bytes

    public RawSelectionNotifyEvent(final int clientIndex, final boolean sendEvent, final long sequenceNumber,
                                   @NotNull final RawTIMESTAMP time, @NotNull final RawWINDOW requestor,
                                   @NotNull final RawATOM selection,
                                   @NotNull final RawATOM target, @NotNull final RawATOM property) {
        super(clientIndex, EventCode.SelectionNotify, sendEvent,
              sequenceNumber);

        this.time = time;
        this.requestor = requestor;
        this.selection = selection;
        this.target = target;
        this.property = property;
    }

    @Override
    public int getEventWindow() {
        // Requestor is the only window in this event, so it is the routing target.
        return requestor.xid;
    }

    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        // The local named event holds the other instance; the getClass check above means this cast
        // cannot fail.
        final RawSelectionNotifyEvent event = (RawSelectionNotifyEvent)o;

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
        // Fields are folded in declaration order, each step multiplying the running result by 31
        // before adding the next field's hash.
        result = 31 * result + time.hashCode();
        result = 31 * result + requestor.hashCode();
        result = 31 * result + selection.hashCode();
        result = 31 * result + target.hashCode();
        result = 31 * result + property.hashCode();
        return result;
    }

    protected void debugEventData(@NotNull final ProtocolDebugBuilder t) {
        time.debugString(t);
        requestor.debugString(t, "requestor");
        selection.debugString(t, "selection");
        target.debugString(t, "target");
        property.debugString(t, "property");
    }

}
