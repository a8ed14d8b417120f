/*
 * Represents the pointer leaving a window, encoded either as a core LeaveNotify or as an XInput2
 * Leave event. EnterLeaveEvent holds the shared enter/leave state. Instances come from a server
 * plus EnterLeaveNotifyData, or from a detail, root, mode and focus flag. Both encoders take the
 * target client index and sequence number, and getXI2RawEvent goes through getXI2ELFocusEvent
 * before copying its fields into the leave-specific type.
 */
package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawLeaveNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2BaseEnterLeaveFocus;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2LeaveEvent;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.structures.NotifyMode;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.dix.xevent.sendevent.EnterLeaveNotifyData;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;

import org.jetbrains.annotations.NotNull;

public class LeaveNotifyEvent extends EnterLeaveEvent {
    public LeaveNotifyEvent(final XServer server, @NotNull final EnterLeaveNotifyData data) {
        super(server, EventCode.LeaveNotify, data);
    }

    /**
     * The detail must be non-null; root, mode and focus pass straight through to EnterLeaveEvent.
     */
    public LeaveNotifyEvent(@NotNull final EnterLeaveDetail detail, final Window root,
                            final NotifyMode mode, final boolean focus) {
        super(EventCode.LeaveNotify, detail, root, mode, focus);
    }

    @Override
    public IRawEvent getXI2RawEvent(final int targetClientIndex, final long sequenceNumber, @NotNull final DeviceInt pointer) {
        // The shared enter/leave/focus builder fills mode, focus, same-screen and button state for
        // the given pointer. Unlike the key and motion events, this event has no valuators or axis
        // values to copy.
        final RawXInput2BaseEnterLeaveFocus xi2DeviceEvent = getXI2ELFocusEvent(XInput2EventCode.Leave, pointer);

        return new RawXInput2LeaveEvent(targetClientIndex, isSendEvent(), sequenceNumber,
                xi2DeviceEvent.extension, xi2DeviceEvent.length,
                xi2DeviceEvent.evType, xi2DeviceEvent.deviceID, xi2DeviceEvent.time,
                xi2DeviceEvent.sourceID, xi2DeviceEvent.mode, xi2DeviceEvent.detail,
                xi2DeviceEvent.root, xi2DeviceEvent.event, xi2DeviceEvent.child,
                xi2DeviceEvent.rootX, xi2DeviceEvent.rootY, xi2DeviceEvent.eventX, xi2DeviceEvent.eventY,
                xi2DeviceEvent.sameScreen, xi2DeviceEvent.focus, xi2DeviceEvent.buttonsLen,
                xi2DeviceEvent.mods, xi2DeviceEvent.group, xi2DeviceEvent.buttons);
    }

    @Override
    @NotNull
    public IRawEvent getRawEvent(final int targetClientIndex, final long seqNo) {
        // Same-screen and focus are sent as one combined value from getRawSameScreenAndFocus, not
        // as two separate arguments.
        return new RawLeaveNotifyEvent(targetClientIndex, isSendEvent(), seqNo,
                getDetail(), getRawTime(), getRawRoot(),
                getRawData(), getRawMode(), getRawSameScreenAndFocus());
    }
}
