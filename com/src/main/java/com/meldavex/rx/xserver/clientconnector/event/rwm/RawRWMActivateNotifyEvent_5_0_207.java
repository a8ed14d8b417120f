/*
 * Keeps the earlier layout of the RWM activate notification, which carries only a source server
 * index and a window, with no timestamp. It is marked Historical and is registered under the same
 * event code as the current form, so the two classes differ only in their fields and padding. It
 * is a pseudo raw input event, which obliges it to answer createRealRawRequest, and its answer is
 * always null.
 */
package com.meldavex.rx.xserver.clientconnector.event.rwm;

import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.IPseudoRawInputEvent;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Sent by the server when a window is activated.
 * Superseded by a version that also includes a time stamp.
 */
@Historical
@EventProtocol(value = EventCode.RWMActivateNotify, hasSendEvent = false)
public class RawRWMActivateNotifyEvent_5_0_207 extends RawEventWithSequence implements IPseudoRawInputEvent  {
    @INT32 public final int sourceServerIndex;
    @NotNull public final RawWINDOW window;
    /**
     * Padding of 20 rather than the 16 in the timestamped form, which has one more field.
     */
    @SuppressWarnings({"UnusedDeclaration", "FieldCanBeLocal"}) @PAD8(20) private static final int pad = 0;

    public RawRWMActivateNotifyEvent_5_0_207(int clientIndex, long sequenceNumber, int sourceServerIndex,
                                             @NotNull RawWINDOW window) {
        super(clientIndex, EventCode.RWMActivateNotify, false, sequenceNumber);
        this.sourceServerIndex = sourceServerIndex;
        this.window = window;
    }

    @Override
    public int getEventWindow() {
        return window.xid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawRWMActivateNotifyEvent_5_0_207 that = (RawRWMActivateNotifyEvent_5_0_207) o;

        return sourceServerIndex == that.sourceServerIndex
                && window.equals(that.window);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + sourceServerIndex;
        // The hash is built by repeated multiply-by-31-and-add: with an inherited hash h, server
        // index 2 and window hash w, the result is 31*(31*h+2)+w.
        result = 31 * result + window.hashCode();
        return result;
    }


    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("server index", sourceServerIndex);
        window.debugString(t, "window");
    }

    @Override
    public RawRequest createRealRawRequest() {
        return null;
    }
}
