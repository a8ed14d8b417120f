/*
 * Holds one decoded device key release event from the input extension in final fields, all set
 * once by the constructor. The event code appears twice: in the class annotation and in the value
 * passed to the superclass. The client index, send-event flag and sequence number go to
 * RawEventWithSequence, and the device-specific fields are kept here. debugEventData writes those
 * fields into a ProtocolDebugBuilder. equals and hashCode check the superclass first, then cover
 * all six fields of this class, so the two methods stay consistent with each other.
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

@EventProtocol(EventCode.XI_DeviceKeyRelease)
public class RawXInputDeviceKeyReleaseEvent extends RawEventWithSequence {
    @DETAIL public final int focusDetail;
    @NotNull public final RawTIMESTAMP time;
    @NotNull public final RawWINDOW root;
    @NotNull public final RawPOINTERLOCATION data;
    @ENUM(XBoolean.class) public final int sameScreen;
    @CARD8 public final byte id;

    public RawXInputDeviceKeyReleaseEvent(
        int clientIndex,
        boolean sendEvent,
        long sequenceNumber,
        int focusDetail,
        @NotNull RawTIMESTAMP time,
        @NotNull RawWINDOW root,
        @NotNull RawPOINTERLOCATION data,
        int sameScreen,
        byte id
    ) {
        // The code passed here is the same constant as the @EventProtocol value on the class, so
        // the annotation and the superclass always agree on which kind of event this is.
        super(clientIndex, EventCode.XI_DeviceKeyRelease, sendEvent, sequenceNumber);
        this.focusDetail = focusDetail;
        this.time = time;
        this.root = root;
        this.data = data;
        this.sameScreen = sameScreen;
        this.id = id;
    }

    @Override
    public void debugEventData(@NotNull ProtocolDebugBuilder t) {
        // Fields are written in a fixed order: time, root, data, same-screen, then id. Same-screen
        // is shown through the XBoolean enumeration, not as a bare number.
        time.debugString(t);
        root.debugString(t);
        data.debugString(t);
        t.enumeration("same-screen", sameScreen, XBoolean.class);
        t.decimal("id", id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Whatever the superclass compares is checked before any field of this class, so two
        // events can have equal fields here and still be unequal.
        if (!super.equals(o)) return false;

        RawXInputDeviceKeyReleaseEvent that = (RawXInputDeviceKeyReleaseEvent) o;

        if (focusDetail != that.focusDetail) return false;
        if (id != that.id) return false;
        if (sameScreen != that.sameScreen) return false;
        if (!data.equals(that.data)) return false;
        if (!root.equals(that.root)) return false;
        return time.equals(that.time);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + focusDetail;
        result = 31 * result + time.hashCode();
        result = 31 * result + root.hashCode();
        result = 31 * result + data.hashCode();
        result = 31 * result + sameScreen;
        // The byte id widens with sign extension, so an id of (byte) 0xFF adds -1 here, not 255.
        // equals compares the same byte value, so equal events still hash alike.
        result = 31 * result + (int) id;
        return result;
    }
}
