/*
 * Represents the current form of the RWM activate notification, a fixed record of the source
 * server index, the activated window and a timestamp. The constructor gives the superclass the
 * event code and a false send-event flag, and all three fields are final, so an instance cannot
 * change once built. Equality, hashing and debug output each cover the same three fields on top of
 * the inherited ones.
 */
package com.meldavex.rx.xserver.clientconnector.event.rwm;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@EventProtocol(value = EventCode.RWMActivateNotify, hasSendEvent = false)
public class RawRWMActivateNotifyEvent extends RawEventWithSequence {
    @INT32 public final int sourceServerIndex;
    @NotNull public final RawWINDOW window;
    @NotNull public final RawTIMESTAMP timestamp;
    /**
     * Static and always zero, so it holds no per-event data; only its PAD8 annotation matters, and
     * its count is 16 here against 20 in the form without a timestamp.
     */
    @SuppressWarnings({"UnusedDeclaration", "FieldCanBeLocal"}) @PAD8(16) private static final int pad = 0;

    public RawRWMActivateNotifyEvent(int clientIndex, long sequenceNumber, int sourceServerIndex,
                                     @NotNull RawWINDOW window, @NotNull RawTIMESTAMP timestamp) {
        super(clientIndex, EventCode.RWMActivateNotify, false, sequenceNumber);
        this.sourceServerIndex = sourceServerIndex;
        this.window = window;
        this.timestamp = timestamp;
    }

    @Override
    public int getEventWindow() {
        return window.xid;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class test means an instance of the historical variant never equals this one,
        // even with the same server index and window.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawRWMActivateNotifyEvent that = (RawRWMActivateNotifyEvent) o;

        return sourceServerIndex == that.sourceServerIndex
                && timestamp.equals(that.timestamp)
                && window.equals(that.window);

    }


    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + sourceServerIndex;
        result = 31 * result + window.hashCode();
        result = 31 * result + timestamp.hashCode();
        return result;
    }


    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
      	t.decimal("server index", sourceServerIndex);
        window.debugString(t, "window");
        timestamp.debugString(t);
    }
}
