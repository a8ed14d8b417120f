/*
 * Immutable value describing one XInput device-key-state event for a single client, with the event
 * code fixed by the annotation and the super constructor. The signed id byte is the detail and the
 * raw keys array is the data. The debug hooks, equals and hashCode all combine the two with the
 * base-class state.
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

@EventProtocol(EventCode.XI_DeviceKeyStateNotify)
public class RawXInputDeviceKeyStateNotifyEvent extends RawEventWithSequence {
    /**
     * This is a signed byte, so getDetail and hashCode see values from 128 to 255 as negative; for
     * example, 0xC8 becomes -56.
     */
    @DETAIL
    public final byte id;

    /**
     * Stored by reference with no copy, so changes made by the caller after construction show up
     * in equals and hashCode.
     */
    public final byte[] keys;

    public RawXInputDeviceKeyStateNotifyEvent(int clientIndex, boolean sendEvent, long sequenceNumber, byte id, byte[] keys) {
        super(clientIndex, EventCode.XI_DeviceKeyStateNotify, sendEvent, sequenceNumber);
        this.id = id;
        this.keys = keys;
    }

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
        t.array("keys", keys);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Inherited state is compared before the fields declared here.
        if (!super.equals(o)) return false;

        RawXInputDeviceKeyStateNotifyEvent that = (RawXInputDeviceKeyStateNotifyEvent) o;

        // The keys arrays are compared by content, and two null arrays count as equal.
        return id == that.id
                && Arrays.equals(keys, that.keys);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A base hash h and id -1 give 31h-1 at this step. The keys content hash is folded in
        // next.
        result = 31 * result + id;
        result = 31 * result + Arrays.hashCode(keys);
        return result;
    }
}
