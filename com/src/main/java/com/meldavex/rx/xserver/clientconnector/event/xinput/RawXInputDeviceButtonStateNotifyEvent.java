/*
 * Immutable value describing one XInput device-button-state event for a single client. The event
 * code is fixed through both the annotation and the super constructor. The signed id byte serves
 * as the event's detail value and the raw buttons array as its data. The debug hooks, equals and
 * hashCode each combine these two fields with whatever the base class already covers.
 */
package com.meldavex.rx.xserver.clientconnector.event.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.XI_DeviceButtonStateNotify)
public class RawXInputDeviceButtonStateNotifyEvent extends RawEventWithSequence {
    /**
     * Returned by getDetail and printed by debugEventDetail. Java widens this signed byte with
     * sign extension, so a raw value of 0x90 reads back as -112 in both places and in hashCode.
     */
    @DETAIL
    public final byte id;

    /**
     * The constructor keeps the caller's array reference without copying it, so later writes to
     * that array change this event's equality and hash.
     */
    public final byte[] buttons;

    public RawXInputDeviceButtonStateNotifyEvent(int clientIndex, boolean sendEvent, long sequenceNumber, byte id, byte[] buttons) {
        super(clientIndex, EventCode.XI_DeviceButtonStateNotify, sendEvent, sequenceNumber);
        this.id = id;
        this.buttons = buttons;
    }

    /**
     * Widens id to int, so the result lies between -128 and 127.
     */
    @Override
    public int getDetail() {
        return id;
    }

    @Override
    protected void debugEventDetail(@NotNull ProtocolDebugBuilder t) {
        t.decimal("id", id);
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
        t.array("buttons", buttons);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base-class comparison runs first, so two events with the same id and buttons still
        // differ if any inherited state differs.
        if (!super.equals(o)) return false;

        RawXInputDeviceButtonStateNotifyEvent that = (RawXInputDeviceButtonStateNotifyEvent) o;

        // Arrays.equals compares contents and treats two null arrays as equal.
        return id == that.id
                && Arrays.equals(buttons, that.buttons);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With a base hash h and id 3, this step gives 31h+3. The next step folds in the array's
        // content hash, which is 0 for null.
        result = 31 * result + id;
        result = 31 * result + Arrays.hashCode(buttons);
        return result;
    }
}
