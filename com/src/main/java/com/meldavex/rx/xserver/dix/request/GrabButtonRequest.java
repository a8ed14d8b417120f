/*
 * Wraps each raw field in a protocol type at construction, then validates them all in runRequest.
 * It then builds a ButtonGrab for the core pointer and adds it to the grab window's passive grab
 * list. Nothing changes until every field has passed, so a bad field raises its error without
 * leaving a partial grab.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWindowNone;
import com.meldavex.rx.xserver.clientconnector.request.RawGrabButtonRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.cursor.CursorResource;
import com.meldavex.rx.xserver.dix.grab.GrabMode;
import com.meldavex.rx.xserver.dix.grab.passive.ButtonGrab;
import com.meldavex.rx.xserver.dix.grab.passive.IPassiveGrab;
import com.meldavex.rx.xserver.dix.grab.passive.PassiveTrigger;
import com.meldavex.rx.xserver.dix.window.events.WindowEventRegistrations;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.Event;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;
import com.meldavex.rx.xserver.protocol.datatypes.BUTTON;
import com.meldavex.rx.xserver.protocol.datatypes.CURSOR;
import com.meldavex.rx.xserver.protocol.datatypes.GRABMODE;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;
import com.meldavex.rx.xserver.protocol.datatypes.SETofKEYMASK;
import com.meldavex.rx.xserver.protocol.datatypes.SETofPOINTER_EVENT;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOWEnum;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Handles GrabButton by adding a passive button grab to the window; AnyButton (0) grabs every
 * button. BadAccess when another client holds a grab on the same button and modifiers.
 */
public class GrabButtonRequest extends Request<RawGrabButtonRequest> {
    @NotNull private final BUTTON button;
    @NotNull private final WINDOW grabWindow;
    @NotNull private final SETofKEYMASK modifiers;
    @NotNull private final SETofPOINTER_EVENT eventMask;
    @NotNull private final WINDOWEnum<RawWindowNone> confineTo;
    @NotNull private final CURSOR cursor;

    public GrabButtonRequest(Client client, @NotNull RawGrabButtonRequest raw) {
        super(client, raw);
        button = new BUTTON(this, raw.button);
        grabWindow = new WINDOW(this, raw.grabWindow);
        modifiers = new SETofKEYMASK(this, raw.modifiers);
        eventMask = new SETofPOINTER_EVENT(this, raw.eventMask);
        // WINDOWEnum with RawWindowNone accepts None as well as a real window for the confine-to
        // field.
        confineTo = new WINDOWEnum<>(this, raw.confineToWindow, RawWindowNone.class);
        // ISOPTIONAL lets the client pass None for the cursor.
        cursor = new CURSOR(this, raw.cursor, Optional.ISOPTIONAL);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The validation order decides which error a client sees when several fields are bad:
        // window first, then modifiers, button, event mask, owner-events flag, the two grab modes,
        // confine window and cursor.
        Window window = grabWindow.validate();
        Set<ModifierKeyOrButton> vModifiers = modifiers.validate();
        int vButton = button.validate();
        Set<Event> vEvents = eventMask.validate();
        boolean ownerEvents = isValidBoolean(raw.ownerEvents);
        GrabMode pointerMode = new GRABMODE(this, raw.pointerMode).validate();
        GrabMode keyboardMode = new GRABMODE(this, raw.keyboardMode).validate();
        Window vConfineTo = confineTo.validateGetWindow();
        CursorResource vCursor = cursor.validate();

        // The modifiers and button form the trigger used to match button presses and existing
        // grabs. The grab's device ID is the core pointer's, taken from the server's input info.
        IPassiveGrab grab = new ButtonGrab(client, window.getGrabManager(),
                PassiveTrigger.buttonFactory(vModifiers, vButton),
                ownerEvents, pointerMode, keyboardMode,
                new WindowEventRegistrations(vEvents), vConfineTo, vCursor,
                getClient().getXserver().getGlobals().getInputInfo().getPointer().getIntegerID(),
                false);

        // The grab is built before this check, and if it is refused it is simply discarded, so
        // nothing else holds a reference to it.
        if (!window.addPassiveGrabToList(grab)) {
            throw new ErrorException("The button is already grabbed by another client", ErrorCode.BadAccess);
        }
    }
}
