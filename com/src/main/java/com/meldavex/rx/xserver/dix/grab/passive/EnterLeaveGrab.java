/*
 * Represents a passive pointer grab on enter and leave crossings, holding its own event mask and
 * optional cursor plus two flags that choose which crossing kinds are delivered. It never confines
 * the pointer, so the confine-window hook returns null and the viewability check always passes.
 * Delivery goes through the overridden sendPassiveGrabEvent, which passes an event to the base
 * implementation only if that event's kind is enabled. copyWithNewCodes rebuilds the grab with new
 * trigger codes and keeps all other fields, both flags included.
 */
package com.meldavex.rx.xserver.dix.grab.passive;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.cursor.CursorResource;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.grab.GrabMode;
import com.meldavex.rx.xserver.dix.grab.keybutton.IKeyButtonCodes;
import com.meldavex.rx.xserver.dix.structures.Grab;
import com.meldavex.rx.xserver.dix.window.events.IWindowEventRegistrations;
import com.meldavex.rx.xserver.dix.window.events.WindowEventRegistrations;
import com.meldavex.rx.xserver.dix.xevent.EnterNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.KeyButtonPointerEvent;
import com.meldavex.rx.xserver.dix.xevent.LeaveNotifyEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EnterLeaveGrab extends PassiveGrabBase {
    @NotNull
    protected final IWindowEventRegistrations eventMask;
    protected final CursorResource cursor;
    protected final boolean sendEnterEvents;
    protected final boolean sendLeaveEvents;

    public EnterLeaveGrab(Client client, IPassiveGrabManager grabManager, PassiveTrigger grabTrigger, boolean isOwnerEvents, GrabMode pointerMode, GrabMode kbdMode, IWindowEventRegistrations eventMask, CursorResource cursor, int deviceID, boolean xinput2Request, boolean sendEnterEvents, boolean sendLeaveEvents) {
        super(client, grabManager, grabTrigger, isOwnerEvents, pointerMode, kbdMode, deviceID, xinput2Request);
        // The caller's mask goes into a new WindowEventRegistrations instead of being stored
        // directly. Unlike ButtonGrab, no assertion checks the trigger's code type.
        this.eventMask = new WindowEventRegistrations(eventMask);
        this.cursor = cursor;
        this.sendEnterEvents = sendEnterEvents;
        this.sendLeaveEvents = sendLeaveEvents;
    }

    @Override
    public IPassiveGrab copyWithNewCodes(IKeyButtonCodes codes) {
        return new EnterLeaveGrab(client, manager, new PassiveTrigger(trigger.modifiers, codes), ownerEvents, pointerMode, keyboardMode, eventMask, cursor, deviceID, xInput2Request, sendEnterEvents, sendLeaveEvents);
    }

    @Override
    public boolean isConfineToWindowViewable() {
        // There is no confine window, so nothing can be unviewable.
        return true;
    }

    @Nullable
    @Override
    public DeviceInt getDevice() {
        return getClient().getXserver().getGlobals().getInputInfo().getPointer();
    }

    @Nullable
    @Override
    protected Window getConfineTo() {
        return null;
    }

    @Nullable
    @Override
    protected CursorResource getCursor() {
        return cursor;
    }

    @Override
    protected IWindowEventRegistrations getEventMask() {
        return eventMask;
    }

    @Override
    protected void sendPassiveGrabEvent(KeyButtonPointerEvent event, DeviceInt device, Grab grab) {
        // Events that are neither EnterNotifyEvent nor LeaveNotifyEvent are always dropped.
        // Example: with sendEnterEvents true and sendLeaveEvents false, an EnterNotifyEvent
        // reaches the base method and a LeaveNotifyEvent is silently discarded.
        if ((event instanceof EnterNotifyEvent && sendEnterEvents) ||
            (event instanceof LeaveNotifyEvent && sendLeaveEvents)) {
            super.sendPassiveGrabEvent(event, device, grab);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        EnterLeaveGrab that = (EnterLeaveGrab) o;

        // Both flags take part in the comparison, so two grabs that differ only in which crossings
        // they deliver are not equal. hashCode mixes the same four fields.
        if (sendEnterEvents != that.sendEnterEvents) return false;
        if (sendLeaveEvents != that.sendLeaveEvents) return false;
        if (!eventMask.equals(that.eventMask)) return false;
        return cursor != null ? cursor.equals(that.cursor) : that.cursor == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + eventMask.hashCode();
        result = 31 * result + (cursor != null ? cursor.hashCode() : 0);
        result = 31 * result + (sendEnterEvents ? 1 : 0);
        result = 31 * result + (sendLeaveEvents ? 1 : 0);
        return result;
    }
}
