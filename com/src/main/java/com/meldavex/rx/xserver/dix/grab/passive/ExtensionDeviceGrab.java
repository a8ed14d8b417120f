/*
 * Passive grab tied to one input device that answers PassiveGrabBase's hooks with fixed empty
 * values: no confine window, no cursor and no event registrations. copyWithNewCodes rebuilds the
 * grab with the same client, manager, modes and device, changing only the key or button codes
 * while keeping the modifiers.
 */
package com.meldavex.rx.xserver.dix.grab.passive;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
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

/**
 * A passive grab made through the XInput extension on one device (GrabDeviceKey,
 * GrabDeviceButton). It has no confine window, no cursor and no event mask of its own.
 */
public class ExtensionDeviceGrab extends PassiveGrabBase {
    @OmitFromEqualsAndHashCode
    @NotNull
    private final DeviceInt device;

    public ExtensionDeviceGrab(Client pClient, IPassiveGrabManager pManager, PassiveTrigger pTrigger, boolean pOwnerEvents,
                               GrabMode pPointerMode, GrabMode pKeyboardMode, @NotNull DeviceInt pDevice, int pModifierDeviceID) {
        super(pClient, pManager, pTrigger, pOwnerEvents, pPointerMode, pKeyboardMode, pModifierDeviceID, false);
        device = pDevice;
    }

    @Override
    public IPassiveGrab copyWithNewCodes(IKeyButtonCodes codes) {
        // Builds a fresh trigger from this grab's modifiers and the new codes; every other
        // argument is taken unchanged from this grab.
        return new ExtensionDeviceGrab(client, manager, new PassiveTrigger(trigger.modifiers, codes), ownerEvents, pointerMode, keyboardMode, device, deviceID);
    }

    @Override
    public boolean isConfineToWindowViewable() {
        // Always true, because there is no confine window whose viewability could be tested.
        return true;
    }

    @Nullable
    @Override
    public DeviceInt getDevice() {
        return device;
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

    @NotNull
    @Override
    protected IWindowEventRegistrations getEventMask() {
        // Returns the shared constant, so every such grab reports the same empty registrations
        // object.
        return WindowEventRegistrations.NO_REGISTRATIONS;
    }
}
