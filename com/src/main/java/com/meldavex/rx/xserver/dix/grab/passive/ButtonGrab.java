/*
 * Represents a passive grab triggered by pointer buttons, holding an event mask, an optional
 * confine-to window and an optional cursor on top of the base grab state. The class answers the
 * base class's protected hooks with these fields and reports the core pointer as its device.
 * copyWithNewCodes keeps every field except the trigger codes. equals and hashCode extend the base
 * comparison with the three extra fields.
 */
package com.meldavex.rx.xserver.dix.grab.passive;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.cursor.CursorResource;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.grab.GrabMode;
import com.meldavex.rx.xserver.dix.grab.keybutton.IKeyButtonCodes;
import com.meldavex.rx.xserver.dix.window.events.IWindowEventRegistrations;
import com.meldavex.rx.xserver.dix.window.events.WindowEventRegistrations;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ButtonGrab extends PassiveGrabBase {
    @NotNull
    protected final IWindowEventRegistrations eventMask;
    protected final Window confineTo;
    protected final CursorResource cursor;

    public ButtonGrab(Client pClient, IPassiveGrabManager pManager, @NotNull PassiveTrigger pTrigger, boolean pOwnerEvents, GrabMode pPointerMode, GrabMode pKeyboardMode, IWindowEventRegistrations pEventMask, Window pConfineTo, CursorResource pCursor, int pGrabDeviceID, boolean pXInput2Request) {
        super(pClient, pManager, pTrigger, pOwnerEvents, pPointerMode, pKeyboardMode, pGrabDeviceID, pXInput2Request);
        // A new WindowEventRegistrations is built from the given mask instead of storing the
        // caller's object in the field.
        eventMask = new WindowEventRegistrations(pEventMask);
        confineTo = pConfineTo;
        cursor = pCursor;
        // This runs only when the JVM has assertions enabled; the trigger must hold button codes.
        assert pTrigger.keyButton.isButtons();
    }

    @Override
    public IPassiveGrab copyWithNewCodes(IKeyButtonCodes codes) {
        return new ButtonGrab(client, manager, new PassiveTrigger(trigger.modifiers, codes), ownerEvents, pointerMode, keyboardMode, eventMask, confineTo, cursor, deviceID, xInput2Request);
    }

    @Override
    public boolean isConfineToWindowViewable() {
        // With no confine window the grab is always viewable. Otherwise the window must be mapped
        // and realized and have a non-empty border size, so a mapped window with an empty border
        // region fails.
        return confineTo == null || (confineTo.isMappedAndRealized() && confineTo.getBorderSize().isNotEmpty());
    }

    @Override
    protected Window getConfineTo() {
        return confineTo;
    }

    @Override
    protected CursorResource getCursor() {
        return cursor;
    }

    @Override
    @NotNull
    protected IWindowEventRegistrations getEventMask() {
        return eventMask;
    }

    @Nullable
    @Override
    public DeviceInt getDevice() {
        // The core pointer is looked up from the server's global input info on every call; the
        // deviceID field is not used here.
        return getClient().getXserver().getGlobals().getInputInfo().getPointer();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Comparing exact classes keeps a ButtonGrab from equalling any other grab kind or
        // subclass, even when the base fields match.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ButtonGrab that = (ButtonGrab) o;

        if (confineTo != null ? !confineTo.equals(that.confineTo) : that.confineTo != null) return false;
        if (cursor != null ? !cursor.equals(that.cursor) : that.cursor != null) return false;
        return eventMask.equals(that.eventMask);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + eventMask.hashCode();
        result = 31 * result + (confineTo != null ? confineTo.hashCode() : 0);
        result = 31 * result + (cursor != null ? cursor.hashCode() : 0);
        return result;
    }
}
