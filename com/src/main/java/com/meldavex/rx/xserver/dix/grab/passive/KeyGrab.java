/*
 * Represents a passive grab triggered by keyboard keys, with no state of its own beyond what the
 * base class holds. It reports the core keyboard as its device, supplies no cursor or confine
 * window, and returns a static event set shared by every instance. It does not override equals or
 * hashCode, so those come from its superclass.
 */
package com.meldavex.rx.xserver.dix.grab.passive;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.cursor.CursorResource;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.grab.GrabMode;
import com.meldavex.rx.xserver.dix.grab.keybutton.IKeyButtonCodes;
import com.meldavex.rx.xserver.dix.window.events.IWindowEventRegistrations;
import com.meldavex.rx.xserver.dix.window.events.IWindowEventRegistrationsWriter;
import com.meldavex.rx.xserver.dix.window.events.WindowEventRegistrations;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;
import com.meldavex.rx.xserver.protocol.Event;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KeyGrab extends PassiveGrabBase {

    public KeyGrab(Client pClient, IPassiveGrabManager pManager, @NotNull PassiveTrigger pTrigger, boolean pOwnerEvents, GrabMode pPointerMode, GrabMode pKeyboardMode, int pGrabDeviceID, boolean pXInput2Request) {
        super(pClient, pManager, pTrigger, pOwnerEvents, pPointerMode, pKeyboardMode, pGrabDeviceID, pXInput2Request);
        // This runs only when assertions are enabled; the trigger must hold key codes, matching
        // the button check in ButtonGrab.
        assert pTrigger.keyButton.isKeys();
    }

    /** @return a grab different from this grab only in keyButtonCodes */
    @Override
    public IPassiveGrab copyWithNewCodes(IKeyButtonCodes codes) {
        return new KeyGrab(client, manager, new PassiveTrigger(trigger.modifiers, codes), ownerEvents, pointerMode, keyboardMode, deviceID, xInput2Request);
    }

    @Override
    public boolean isConfineToWindowViewable() {
        // There is no confine window, so the check always passes.
        return true;
    }

    @Nullable
    @Override
    public DeviceInt getDevice() {
        return getClient().getXserver().getGlobals().getInputInfo().getKeyboard();
    }

    @Nullable
    @Override
    protected Window getConfineTo() {
        return null;
    }

    @Nullable
    @Override
    protected CursorResource getCursor() {
        return null;
    }

    @Override
    protected IWindowEventRegistrations getEventMask() {
        return KeyGrab.KeyGrabRegistrations;
    }

    public static final IWindowEventRegistrations KeyGrabRegistrations;
    static {
        // The set is built once when the class initializes: core KeyPress and KeyRelease plus the
        // matching XInput2 codes, added through xi2Update with 0 as its first argument. Because
        // the object is shared, a change to it would alter every KeyGrab.
        IWindowEventRegistrationsWriter temp = new WindowEventRegistrations(EnumSet.of(Event.KeyPress, Event.KeyRelease));
        temp.xi2Update(0, EnumSet.of(XInput2EventCode.KeyPress, XInput2EventCode.KeyRelease));
        KeyGrabRegistrations = temp;
    }
}
