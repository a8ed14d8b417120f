/*
 * Handles the XInput2 passive-grab request. It checks the device, window, time, cursor, flags,
 * enum fields, event mask and modifier list, then builds one passive grab of the requested type
 * for each modifier entry and offers it to the grab window. Grabs the window refuses are collected
 * as failure records, and a single reply carrying their count and the records is sent at the end.
 * validateModifiers is static and shared with the ungrab request, which turns the same modifier
 * list into the same sets.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.PassiveGrabType;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawMODIFIERS;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawXI_GRAB_MODIFIER_INFO;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInput2PassiveGrabDeviceReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2PassiveGrabDeviceRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.cursor.CursorResource;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyCode;
import com.meldavex.rx.xserver.dix.grab.GrabMode;
import com.meldavex.rx.xserver.dix.grab.passive.ButtonGrab;
import com.meldavex.rx.xserver.dix.grab.passive.EnterLeaveGrab;
import com.meldavex.rx.xserver.dix.grab.passive.FocusGrab;
import com.meldavex.rx.xserver.dix.grab.passive.IPassiveGrab;
import com.meldavex.rx.xserver.dix.grab.passive.KeyGrab;
import com.meldavex.rx.xserver.dix.grab.passive.PassiveTrigger;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.window.events.IWindowEventRegistrationsWriter;
import com.meldavex.rx.xserver.dix.window.events.WindowEventRegistrations;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XIGrabMode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;
import com.meldavex.rx.xserver.protocol.datatypes.CURSOR;
import com.meldavex.rx.xserver.protocol.datatypes.KEYCODE;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;
import com.meldavex.rx.xserver.protocol.datatypes.SETofKEYMASK;
import com.meldavex.rx.xserver.protocol.datatypes.TIMESTAMP;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Verifies and parses XInput2PassiveGrabDeviceRequest
 */
public class XInput2PassiveGrabDeviceRequest extends XInputExtensionRequest<RawXInput2PassiveGrabDeviceRequest>{

    /**
     * Grab window id, wrapped at construction and resolved to a Window only when the request runs.
     */
    @NotNull
    private final WINDOW wid;

    public XInput2PassiveGrabDeviceRequest(Client client, @NotNull RawXInput2PassiveGrabDeviceRequest rr) {
        super(client, rr);
        this.wid = new WINDOW(this, rr.grabWindow);
    }

    @Override
    public void runRequest()throws ErrorException {
        // Stays null when the request names all devices or all master devices; then no single
        // device is checked, and the mode choice below takes the pointer branch.
        DeviceInt device = null;
        if (!raw.deviceID.isAllDevices() && !raw.deviceID.isMasterDevices()) {
            // The returned device decides below whether the requested mode goes to the keyboard
            // side or the pointer side.
            device = InputInfo.verifyXIv2Device(client, raw.deviceID.deviceID);
        }
        Window pWin = wid.validate();
        new TIMESTAMP(this, raw.time).validate();
        // Optional.ISOPTIONAL lets the cursor field be absent.
        CursorResource cursor =  new CURSOR(this, raw.cursor, Optional.ISOPTIONAL).validate();
        // raw.ownerEvents is narrowed to a byte before the boolean check.
        boolean isOwnerEvents = isValidBoolean((byte) raw.ownerEvents);
        PassiveGrabType grabType = verifyEnum(PassiveGrabType.class, raw.grabType, "Invalid grab-type");
        XIGrabMode xiGrabMode = verifyEnum(XIGrabMode.class, raw.grabMode, "Invalid grab-mode");
        GrabMode pairedMode = verifyEnum(GrabMode.class, raw.pairedDeviceMode, "Invalid paired-device-mode");
        // The event mask is checked with the same rule the XI2 select-events request uses.
        XInput2SelectEventsRequest.validateXI2EventMask(raw.mask);
        // Validate modifiers.
        final Set<ModifierKeyOrButton>[] modifierSets = validateModifiers(this, raw.modifiers);
        // Gets one entry per modifier set whose grab the window refused; if it stays empty, the
        // reply reports zero failures.
        final List<RawXI_GRAB_MODIFIER_INFO> failedModifiers = new ArrayList<>();
        // Touch grabs are not set up; the reply is still sent with no failures.
        if (xiGrabMode != XIGrabMode.Touch) {
            // Decoded once and shared by every grab built in the loop.
            EnumSet<XInput2EventCode> events = raw.mask.toEnumSet(XInput2EventCode.class);

            final GrabMode kbdMode;
            final GrabMode pointerMode;
            // The requested mode applies to the grabbed device's own side and the paired mode to
            // the other side. It is mapped to GrabMode by ordinal position, so the XIGrabMode
            // constants must keep the same order as GrabMode's; Touch has already been excluded
            // above.
            if (device != null && device.getUse().isKeyboard()) {
                // XI.7.0: If the grab-device is a keyboard,
                //         the grabs are activated and deactivated in response to KEY events.
                kbdMode = GrabMode.values()[xiGrabMode.ordinal()];
                pointerMode = pairedMode;
            } else {
                kbdMode = pairedMode;
                pointerMode = GrabMode.values()[xiGrabMode.ordinal()];
            }
            // modifierSets has the same length and order as raw.modifiers, so index i pairs each
            // validated set with the raw mask that is echoed back on failure. With two entries,
            // say shift and any-modifiers, two grabs are tried and up to two failures are
            // reported.
            for (int i = 0; i < raw.modifiers.length; i++) {
                final Set<ModifierKeyOrButton> modifierSet = modifierSets[i];
                final int rawModifierMask = raw.modifiers[i].modifiers;
                switch(grabType) {
                    case XIGrabTypeButton:
                        {
                            // Each button grab gets its own registrations object holding the XI2
                            // mask under this device id.
                            IWindowEventRegistrationsWriter er = new WindowEventRegistrations();
                            er.xi2Update(raw.deviceID.deviceID, events);
                            PassiveTrigger grabTrigger = PassiveTrigger.buttonFactory(modifierSet, raw.detail);
                            IPassiveGrab grab = new ButtonGrab(client, pWin.getGrabManager(),
                                                               grabTrigger, isOwnerEvents, pointerMode,
                                    kbdMode, er, null, cursor, raw.deviceID.deviceID, true);
                            attemptAddingGrab(pWin, grab, failedModifiers, rawModifierMask);
                        }
                        break;
                    case XIGrabTypeKeycode:
                        {
                            // detail is cut to its low byte to form the keycode. The same value is
                            // checked on every pass, so an invalid keycode throws on the first
                            // pass, before any grab is added.
                            KeyCode keyCode =
                                    new KEYCODE(this, new RawKEYCODE((byte) raw.detail), Optional.ISOPTIONAL).validate();
                            PassiveTrigger grabTrigger = PassiveTrigger.keyFactory(modifierSet, keyCode);
                            IPassiveGrab grab = new KeyGrab(client, pWin.getGrabManager(),
                                                            grabTrigger, isOwnerEvents, pointerMode,
                                                            kbdMode, raw.deviceID.deviceID, true);
                            attemptAddingGrab(pWin, grab, failedModifiers, rawModifierMask);
                        }
                        break;
                    case XIGrabTypeEnter:
                        {
                            // As for button grabs, a fresh registrations object carries the XI2
                            // mask for this grab alone.
                            IWindowEventRegistrationsWriter er = new WindowEventRegistrations();
                            er.xi2Update(raw.deviceID.deviceID, events);
                            PassiveTrigger grabTrigger =
                                    PassiveTrigger.enterFocusFactory(modifierSet, raw.detail);
                            final boolean isClientReceivingEnterEvents =
                                    raw.mask.isBitSet(EventCode.EnterNotify.ordinal());
                            final boolean isClientReceivingLeaveEvents =
                                    raw.mask.isBitSet(EventCode.LeaveNotify.ordinal());
                            IPassiveGrab grab = new EnterLeaveGrab(client, pWin.getGrabManager(),
                                                                   grabTrigger, isOwnerEvents, pointerMode,
                                    kbdMode, er, cursor, raw.deviceID.deviceID, true,
                                    isClientReceivingEnterEvents, isClientReceivingLeaveEvents);
                            attemptAddingGrab(pWin, grab, failedModifiers, rawModifierMask);
                        }
                        break;
                    case XIGrabTypeFocusIn:
                        {
                            PassiveTrigger grabTrigger =
                                    PassiveTrigger.enterFocusFactory(modifierSet, raw.detail);
                            IPassiveGrab grab = new FocusGrab(client, pWin.getGrabManager(),
                                                              grabTrigger, isOwnerEvents, pointerMode,
                                                              kbdMode, raw.deviceID.deviceID, true);
                            attemptAddingGrab(pWin, grab, failedModifiers, rawModifierMask);
                        }
                        break;
                } // end switch.
            } // end for:modifiers.
        }
        // Sent even when nothing was grabbed; the count field equals the length of the failure
        // array.
        RawXInput2PassiveGrabDeviceReply reply =
                new RawXInput2PassiveGrabDeviceReply(client.getClientIndex(), sequenceNumber,
                        failedModifiers.size(),
                        failedModifiers.toArray(new RawXI_GRAB_MODIFIER_INFO[failedModifiers.size()]));
        sendReply(reply);
    }

    /**
     * Validates each modifier entry; an "any modifiers" entry becomes the AnyModifiers set. */
    public static Set<ModifierKeyOrButton>[] validateModifiers(Request request, RawMODIFIERS[] modifiers)
            throws ErrorException {

        List<Set<ModifierKeyOrButton>> result = new ArrayList<>();

        // Output order follows input order, and an empty input gives an empty array.
        for (RawMODIFIERS modifier : modifiers) {
            Set<ModifierKeyOrButton> modifierSet;
            if (modifier.isAnyModifiers()) {
                modifierSet = EnumSet.of(ModifierKeyOrButton.AnyModifiers);
            } else {
                // Any other entry goes through the core key-mask check, which may throw
                // ErrorException and so stop the whole request.
                modifierSet = new SETofKEYMASK(request, new RawSETofKEY_MASK(modifier.modifiers)).validate();
            }
            result.add(modifierSet);
        }


        // The array is created with the raw Set type, so the generic result type is unchecked.
        return result.toArray(new Set[result.size()]);
    }

    private void attemptAddingGrab(Window pWin, IPassiveGrab grab,
                                   List<RawXI_GRAB_MODIFIER_INFO> failModifiers, int rawModifierMask) {
        // addPassiveGrabToList signals refusal by returning false rather than throwing, so one
        // refused modifier does not stop the remaining ones.
        final boolean success = pWin.addPassiveGrabToList(grab);
        if (!success) {
            // The failure record pairs the raw modifier mask with the BadAccess ordinal as its
            // status.
            RawXI_GRAB_MODIFIER_INFO failedInfo =
                    new RawXI_GRAB_MODIFIER_INFO(rawModifierMask, ErrorCode.BadAccess.ordinal());
            failModifiers.add(failedInfo);
        }
    }
}
