/*
 * Handles the XInput2 passive-ungrab request. It checks the device unless all devices or all
 * master devices are named, resolves the grab window, checks the grab type, and turns the modifier
 * list into sets with the grab request's shared helper. For each set it builds a grab with the
 * matching trigger and device id and passes it to the window's unGrab. No reply is built here.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.PassiveGrabType;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2PassiveUngrabDeviceRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyCode;
import com.meldavex.rx.xserver.dix.grab.passive.ButtonGrab;
import com.meldavex.rx.xserver.dix.grab.passive.IPassiveGrab;
import com.meldavex.rx.xserver.dix.grab.passive.KeyGrab;
import com.meldavex.rx.xserver.dix.grab.passive.PassiveTrigger;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.window.events.WindowEventRegistrations;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;
import com.meldavex.rx.xserver.protocol.datatypes.KEYCODE;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Verifies and parses PassiveUngrabDeviceRequest
 */
public class XInput2PassiveUngrabDeviceRequest extends XInputExtensionRequest<RawXInput2PassiveUngrabDeviceRequest> {

    /**
     * Grab window id, resolved when the request runs.
     */
    @NotNull
    private final WINDOW wid;

    public XInput2PassiveUngrabDeviceRequest(Client client, @NotNull RawXInput2PassiveUngrabDeviceRequest rawRequest) {
        super(client, rawRequest);
        this.wid = new WINDOW(this, rawRequest.grabWindow);
    }

    @Override
    public void runRequest() throws ErrorException {
        if (!(raw.deviceID.isAllDevices() || raw.deviceID.isMasterDevices())) {
            // The returned device is not kept; the call is made only for its check, which may
            // throw.
            InputInfo.verifyXIv2Device(client, raw.deviceID.deviceID);
        }
        Window pWin = wid.validate();
        PassiveGrabType grabType = Request.verifyEnum(PassiveGrabType.class,raw.grabType, "Invalid grab-type");
        // Uses the same modifier rules as the grab request, so an any-modifiers entry becomes the
        // AnyModifiers set here too.
        final Set<ModifierKeyOrButton>[] modifierSets = XInput2PassiveGrabDeviceRequest.validateModifiers(this, raw.modifiers);
        for (Set<ModifierKeyOrButton> modifierSet : modifierSets) {


            switch (grabType) {
                case XIGrabTypeButton:
                {
                     PassiveTrigger grabTrigger =
                             PassiveTrigger.buttonFactory(modifierSet, raw.detail);
                    // This grab only describes what to remove: owner-events is false, the modes,
                    // cursor and last reference are null, and there are no event registrations.
                    IPassiveGrab pPassiveGrab = new ButtonGrab(client, pWin.getGrabManager(),
                                                               grabTrigger, false,
                                                               null, null,
                                                               WindowEventRegistrations.NO_REGISTRATIONS, null,
                                                               null, raw.deviceID.deviceID, true);
                    // Runs once per modifier set, so a list of three entries asks the window to
                    // remove three grabs.
                    pWin.unGrab(pPassiveGrab);
                }
                break;
                case XIGrabTypeKeycode:
                {
                    // Same keycode check as the grab request; an invalid detail throws on the
                    // first pass, before any grab has been removed.
                    KeyCode keyCode = new KEYCODE(this, new RawKEYCODE((byte) raw.detail), Optional.ISOPTIONAL).validate();
                    PassiveTrigger grabTrigger =
                            PassiveTrigger.keyFactory(modifierSet, keyCode);
                    // Built with the same trigger and device id as the grab it is meant to match,
                    // with owner-events false and null modes.
                    IPassiveGrab pPassiveGrab = new KeyGrab(client, pWin.getGrabManager(),
                            grabTrigger, false,
                            null, null, raw.deviceID.deviceID, true);
                    pWin.unGrab(pPassiveGrab);
                }
                break;
                case XIGrabTypeEnter:
                case XIGrabTypeFocusIn:
                default:
                break;
            }

        }


    }
}
