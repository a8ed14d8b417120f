/*
 * Pointer-entry event that fixes the EnterNotify code and otherwise relies on its enter/leave
 * base. It can be built from send-event data, which also supplies the base pointer data, or from a
 * detail, root, mode and focus flag. getXI2RawEvent builds the shared XInput2 layout for the Enter
 * code and copies every field into an XInput2 enter event stamped with the real client index and
 * sequence. getRawEvent encodes the core protocol form.
 */
package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawEnterNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2BaseEnterLeaveFocus;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2EnterEvent;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.structures.NotifyMode;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.dix.xevent.sendevent.EnterLeaveNotifyData;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;

import org.jetbrains.annotations.NotNull;

/**  Entry of pointer into a window */
public class EnterNotifyEvent extends EnterLeaveEvent
{
    public EnterNotifyEvent(XServer server, @NotNull EnterLeaveNotifyData data)
    {
        super(server, EventCode.EnterNotify, data);
    }

    public EnterNotifyEvent(@NotNull EnterLeaveDetail detail, Window root, NotifyMode mode, boolean focus)
    {
        super(EventCode.EnterNotify, detail, root, mode, focus);
    }

    @Override
    public IRawEvent getXI2RawEvent(int clientIndex, long sequence, @NotNull DeviceInt device)
    {
        // The base event carries zero client index and sequence, so only its other fields are
        // reused; the caller's values replace them below.
        final RawXInput2BaseEnterLeaveFocus baseEvent = getXI2ELFocusEvent(XInput2EventCode.Enter, device);

        return new RawXInput2EnterEvent(clientIndex, isSendEvent(), sequence, baseEvent.extension, baseEvent.length,
                baseEvent.evType, baseEvent.deviceID, baseEvent.time, baseEvent.sourceID, baseEvent.mode, baseEvent.detail,
                baseEvent.root, baseEvent.event, baseEvent.child, baseEvent.rootX, baseEvent.rootY,
                baseEvent.eventX, baseEvent.eventY, baseEvent.sameScreen, baseEvent.focus, baseEvent.buttonsLen, baseEvent.mods,
                baseEvent.group, baseEvent.buttons);
    }

    @Override
    @NotNull public IRawEvent getRawEvent(int clientIndex, long sequence)
    {
        // Detail, time, root and pointer data come from the base classes. The mode and the packed
        // same-screen and focus bits come from EnterLeaveEvent.
        return new RawEnterNotifyEvent(clientIndex, isSendEvent(), sequence, getDetail(), getRawTime(), getRawRoot(), getRawData(), getRawMode(), getRawSameScreenAndFocus());
    }


}
