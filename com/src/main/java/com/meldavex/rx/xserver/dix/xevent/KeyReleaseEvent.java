/*
 * Represents a key release in both core and XInput2 wire forms. It is built from a prior press
 * event, from a key detail and root window, or from a server plus send-event data, and
 * KeyButtonPointerEvent holds the shared fields. getRawEvent encodes the core KeyRelease for one
 * target client and sequence number. getXI2RawEvent first builds a generic XI2 device event and
 * then copies each of its fields into the release-specific raw type.
 */
package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawKeyReleaseEvent;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2BaseDeviceEvent;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2KeyReleaseEvent;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.dix.xevent.sendevent.KeyButtonPointerData;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;

import org.jetbrains.annotations.NotNull;

public class KeyReleaseEvent extends KeyButtonPointerEvent {
    /**
     * Copies the detail, time, data and source device from the press, so the release reports the
     * same key and timing as the press it answers. Only the event code changes.
     */
    public KeyReleaseEvent(@NotNull final KeyButtonPointerEvent pressEvent) {
        super(EventCode.KeyRelease, pressEvent.getDetail(), pressEvent.time, pressEvent.data, pressEvent.sourceDeviceID);
    }

    public KeyReleaseEvent(final short detail, @NotNull final Window root) {
        super(EventCode.KeyRelease, detail, root);
    }

    public KeyReleaseEvent(@NotNull final XServer server, final short keyCode, @NotNull final KeyButtonPointerData data) {
        super(server, EventCode.KeyRelease, keyCode, data);
    }

    @Override
    public IRawEvent getXI2RawEvent(final int targetClientIndex, final long sequenceNumber, @NotNull final DeviceInt pointer) {
        // The base event is filled for the given pointer with the XI2 KeyRelease code. Every field
        // below is taken from it unchanged and in the order the release constructor lists them, so
        // a field added to the base event is not carried over unless it is also passed here.
        RawXInput2BaseDeviceEvent event = getXI2DeviceEvent(XInput2EventCode.KeyRelease, pointer);

        return new RawXInput2KeyReleaseEvent(targetClientIndex, isSendEvent(), sequenceNumber,
                event.extension, event.length, event.evType, event.deviceID,
                event.time, event.detail, event.root, event.event, event.child,
                event.rootX, event.rootY, event.eventX, event.eventY,
                event.buttonsLen, event.valuatorsLen, event.sourceID, event.flags,
                event.mods, event.group,
                event.buttons, event.valuators, event.axisValues);
    }

    @Override
    @NotNull
    public IRawEvent getRawEvent(final int targetClientIndex, final long seqNo) {
        // Same screen goes out as 1 when true and 0 otherwise.
        return new RawKeyReleaseEvent(targetClientIndex, isSendEvent(), seqNo, getDetail(),
                                      getRawTime(), getRawRoot(),
                                      getRawData(), isSameScreen() ? 1 : 0);
    }
}
