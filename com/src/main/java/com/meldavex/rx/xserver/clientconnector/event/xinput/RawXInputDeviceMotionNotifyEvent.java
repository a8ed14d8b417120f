/*
 * Holds one decoded device motion event from the input extension in final fields, set once by the
 * constructor. The event code is tagged both by the class annotation and by the constant passed to
 * the superclass. Client index, send-event flag and sequence number go to RawEventWithSequence.
 * debugEventData prints the time, root window, pointer location, same-screen flag and device id.
 * equals and hashCode compare and mix all six fields of this class after the superclass's own
 * checks.
 */
package com.meldavex.rx.xserver.clientconnector.event.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPOINTERLOCATION;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.XI_DeviceMotionNotify)
public class RawXInputDeviceMotionNotifyEvent extends RawEventWithSequence {
    @DETAIL public final int motionHint;
    @NotNull public final RawTIMESTAMP time;
    @NotNull public final RawWINDOW root;
    @NotNull public final RawPOINTERLOCATION data;
    @ENUM(XBoolean.class) public final int sameScreen;
    @CARD8 public final byte id;

    public RawXInputDeviceMotionNotifyEvent(
        int clientIndex,
        boolean sendEvent,
        long sequenceNumber,
        int motionHint,
        @NotNull RawTIMESTAMP time,
        @NotNull RawWINDOW root,
        @NotNull RawPOINTERLOCATION data,
        int sameScreen,
        byte id
    ) {
        super(clientIndex, EventCode.XI_DeviceMotionNotify, sendEvent, sequenceNumber);
        this.motionHint = motionHint;
        this.time = time;
        this.root = root;
        this.data = data;
        this.sameScreen = sameScreen;
        this.id = id;
    }

    @Override
    public void debugEventData(@NotNull ProtocolDebugBuilder t) {
        time.debugString(t);
        root.debugString(t);
        data.debugString(t);
        // Same-screen is printed through the XBoolean enumeration rather than as a raw int, while
        // the id that follows is printed in decimal.
        t.enumeration("same-screen", sameScreen, XBoolean.class);
        t.decimal("id", id);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The superclass's comparison runs before any field of this class is looked at.
        if (!super.equals(o)) return false;

        RawXInputDeviceMotionNotifyEvent that = (RawXInputDeviceMotionNotifyEvent) o;

        if (id != that.id) return false;
        if (motionHint != that.motionHint) return false;
        if (sameScreen != that.sameScreen) return false;
        if (!data.equals(that.data)) return false;
        if (!root.equals(that.root)) return false;
        return time.equals(that.time);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + motionHint;
        result = 31 * result + time.hashCode();
        result = 31 * result + root.hashCode();
        result = 31 * result + data.hashCode();
        result = 31 * result + sameScreen;
        // The byte id widens with sign extension, so (byte) 0xFF adds -1 here. equals compares the
        // same byte, which keeps the two methods consistent.
        result = 31 * result + (int) id;
        return result;
    }
}
