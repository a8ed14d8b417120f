/*
 * Immutable value describing one XInput proximity-out event, with the same fields and logic as the
 * proximity-in event but its own event code. getEventWindow reads the window from the nested
 * pointer-location block. debugEventData writes the fields in declaration order. equals and
 * hashCode add the five fields to the base-class state.
 */
package com.meldavex.rx.xserver.clientconnector.event.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPOINTERLOCATION;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.XI_ProximityOut)
public class RawXInputProximityOutEvent extends RawEventWithSequence {
    public final RawTIMESTAMP time;

    public final RawWINDOW root;

    /**
     * getEventWindow and debugEventData both dereference this, so it must be non-null for those
     * calls. equals and hashCode accept null.
     */
    public final RawPOINTERLOCATION data;

    /**
     * A CARD8 value kept in an int and compared as given.
     */
    @CARD8
    public final int sameScreen;

    /**
     * Annotated CARD8 but typed byte, so values above 127 are stored as negatives; 255 becomes -1.
     */
    @CARD8
    public final byte id;

    public RawXInputProximityOutEvent(int clientIndex, boolean sendEvent, long sequenceNumber, RawTIMESTAMP time, RawWINDOW root, RawPOINTERLOCATION data, int sameScreen, byte id) {
        super(clientIndex, EventCode.XI_ProximityOut, sendEvent, sequenceNumber);
        this.time = time;
        this.root = root;
        this.data = data;
        this.sameScreen = sameScreen;
        this.id = id;
    }

    /**
     * Returns the xid of data.event. This throws NullPointerException when either link in that
     * chain is null.
     */
    @Override
    public int getEventWindow() {
        return data.event.xid;
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
        time.debugString(t, "time");
        root.debugString(t, "root");
        data.debugString(t);
        t.decimal("same-screen", sameScreen);
        t.decimal("id", id);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Inherited state must match before any field declared here is checked.
        if (!super.equals(o)) return false;

        RawXInputProximityOutEvent that = (RawXInputProximityOutEvent) o;

        return Objects.equals(time, that.time)
                && Objects.equals(root, that.root)
                && Objects.equals(data, that.data)
                && sameScreen == that.sameScreen
                && id == that.id;
    }

    @Override
    public int hashCode() {
        // Each later field multiplies the running total by 31 before being added. With the base
        // hash h and all other parts zero, the result is 31^5·h.
        int result = super.hashCode();
        result = 31 * result + Objects.hashCode(time);
        result = 31 * result + Objects.hashCode(root);
        result = 31 * result + Objects.hashCode(data);
        result = 31 * result + sameScreen;
        result = 31 * result + id;
        return result;
    }
}
