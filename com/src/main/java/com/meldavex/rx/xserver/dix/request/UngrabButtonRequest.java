/*
 * Removes a passive button grab from a window. It validates the window, the modifier set and the
 * button, then builds a ButtonGrab with this client, the window's grab manager, a button trigger
 * and the core pointer's id. That grab is passed to the window's unGrab.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawUngrabButtonRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.grab.passive.ButtonGrab;
import com.meldavex.rx.xserver.dix.grab.passive.IPassiveGrab;
import com.meldavex.rx.xserver.dix.grab.passive.PassiveTrigger;
import com.meldavex.rx.xserver.dix.window.events.WindowEventRegistrations;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;
import com.meldavex.rx.xserver.protocol.datatypes.BUTTON;
import com.meldavex.rx.xserver.protocol.datatypes.SETofKEYMASK;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class UngrabButtonRequest extends Request<RawUngrabButtonRequest> {

    @NotNull private final BUTTON button;
    @NotNull private final WINDOW grabWindow;
    @NotNull private final SETofKEYMASK modifiers;

    public UngrabButtonRequest(Client client, @NotNull RawUngrabButtonRequest raw) {
        super(client, raw);
        // raw is NotNull
        button = new BUTTON(this, raw.button);
        grabWindow = new WINDOW(this, raw.grabWindow);
        modifiers = new SETofKEYMASK(this, raw.modifiers);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The window is validated first, then the modifiers, then the button; any failure throws
        // before a grab object is built.
        Window window = grabWindow.validate();
        Set<ModifierKeyOrButton> vModifiers = modifiers.validate();
        int vButton = button.validate();

        // Only the client, grab manager, trigger and pointer id come from the request. The other
        // arguments are fixed false, null or NO_REGISTRATIONS values, because an UngrabButton
        // request carries no event mask, confine window or cursor.
        IPassiveGrab grab = new ButtonGrab(client, window.getGrabManager(),
                PassiveTrigger.buttonFactory(vModifiers, vButton),
                false, null, null,
                WindowEventRegistrations.NO_REGISTRATIONS, null, null,
                getClient().getXserver().getGlobals().getInputInfo().getPointer().getIntegerID(),
                false);

        window.unGrab(grab);
    }
}
