/*
 * Holds one decoded PropertyNotify event: the window whose property changed, the property atom,
 * the timestamp and the change state, plus sequence data from RawEventWithSequence. All three
 * object fields are required non-null, so equals and hashCode call them directly without null
 * checks. getEventWindow routes by windowID, and debugEventData writes window, atom, time and
 * state in that order, naming the state through PropertyNotification.
 */
package com.meldavex.rx.xserver.clientconnector.event;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.structures.PropertyNotification;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.PropertyNotify)
public class RawPropertyNotifyEvent extends RawEventWithSequence {
    public final
    @NotNull
    RawWINDOW windowID;

    public final
    @NotNull
    RawATOM property;

    public final
    @NotNull
    RawTIMESTAMP time;

    /**
     * One-byte state value, shown in debug output as a PropertyNotification constant.
     */
    public final
    @CARD8
    int state;

    /**
     * Annotated as 15 bytes of padding; static, so it never enters equals or hashCode.
     */
    @PAD8(15)
    private static final int pad = 0;

    public RawPropertyNotifyEvent(int clientIndex, boolean sendEvent, long sequenceNumber, @NotNull final RawWINDOW windowID, @NotNull final RawATOM property, @NotNull final RawTIMESTAMP time, int state) {
        super(clientIndex, EventCode.PropertyNotify, sendEvent, sequenceNumber);

        this.windowID = windowID;
        this.property = property;
        this.time = time;
        this.state = state;
    }

    @Override
    public int getEventWindow() {
        return windowID.xid;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawPropertyNotifyEvent that = (RawPropertyNotifyEvent) o;

        // Checks the int field first, then the atom, time and window objects; the order does not
        // change the result, only how soon a mismatch returns.
        if (state != that.state) return false;
        if (!property.equals(that.property)) return false;
        if (!time.equals(that.time)) return false;
        if (!windowID.equals(that.windowID)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + windowID.hashCode();
        result = 31 * result + property.hashCode();
        result = 31 * result + time.hashCode();
        result = 31 * result + state;
        return result;
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
        windowID. debugString(t);
        // The property is labelled atom in debug output, not property.
        property. debugString(t, "atom");
        time.     debugString(t);
        t.enumeration("state", state, PropertyNotification.class);
    }
}
