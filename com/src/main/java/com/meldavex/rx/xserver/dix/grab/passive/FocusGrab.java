/*
 * Represents a passive keyboard grab on focus changes, which needs no per-grab state beyond what
 * the base class holds. It reports the core keyboard as its device and supplies no cursor or
 * confine window. It answers the event-mask hook with one static set shared by all instances. Its
 * sendPassiveGrabEvent override is empty, so any event handed to it on that path is discarded.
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
import com.meldavex.rx.xserver.dix.window.events.IWindowEventRegistrationsWriter;
import com.meldavex.rx.xserver.dix.window.events.WindowEventRegistrations;
import com.meldavex.rx.xserver.dix.xevent.KeyButtonPointerEvent;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;
import com.meldavex.rx.xserver.protocol.Event;

import java.util.EnumSet;

import org.jetbrains.annotations.Nullable;

public class FocusGrab extends PassiveGrabBase {

    public FocusGrab(Client client, IPassiveGrabManager grabManager, PassiveTrigger grabTrigger, boolean isOwnerEvents, GrabMode pointerMode, GrabMode kbdMode, int deviceID, boolean xinput2Request) {
        super(client, grabManager, grabTrigger, isOwnerEvents, pointerMode, kbdMode, deviceID, xinput2Request);
        
    }

    @Override
    public IPassiveGrab copyWithNewCodes(IKeyButtonCodes codes) {
        return new FocusGrab(client, manager, new PassiveTrigger(trigger.modifiers, codes), ownerEvents, pointerMode, keyboardMode, deviceID, xInput2Request);
    }

    @Override
    public boolean isConfineToWindowViewable() {
        return true;
    }

    @Nullable
    @Override
    public DeviceInt getDevice() {
        // The keyboard is looked up from global input info on every call; the deviceID field is
        // not used here.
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

    @Nullable
    @Override
    protected IWindowEventRegistrations getEventMask() {
        // This always returns the same static set, so it is never null despite the annotation, and
        // any change to that set would affect every FocusGrab.
        return FocusGrab.focusRegistrations;
    }
    
    @Override
    protected void sendPassiveGrabEvent(KeyButtonPointerEvent event, DeviceInt device, Grab grab) {
        /* focus grabs send no passive grab events */
    }

    static public final IWindowEventRegistrations focusRegistrations;
    static {
        // The set is built once at class initialization: the core FocusChange event plus XInput2
        // FocusIn and FocusOut, the latter added through xi2Update with 0 as its first argument.
        IWindowEventRegistrationsWriter temp = new WindowEventRegistrations(EnumSet.of(Event.FocusChange));
        temp.xi2Update(0, EnumSet.of(XInput2EventCode.FocusIn, XInput2EventCode.FocusOut));
        focusRegistrations = temp;
    }
}
