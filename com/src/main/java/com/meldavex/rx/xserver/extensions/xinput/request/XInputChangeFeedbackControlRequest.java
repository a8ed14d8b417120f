/*
 * Applies an XInput feedback-control change to the server's core keyboard or pointer controls.
 * `runRequest` verifies the device, checks that the feedback class id fits the device's use, and
 * then branches on whether that use is a keyboard. The keyboard path turns the raw mask into a set
 * of `KeyboardAttribute` values and validates and applies each one, applying the auto-repeat mode
 * last. The pointer path does the same for acceleration and threshold on the pointer's `PtrCtrl`.
 * Both paths write to the global keyboard and pointer taken from `InputInfo`, not to the verified
 * device object.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.PtrFeedbackType;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawKBD_FEEDBACK_CTL;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawPTR_FEEDBACK;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputChangeFeedbackControlRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.device.KeyboardDevice;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyCode;
import com.meldavex.rx.xserver.dix.device.feedback.keyboard.AutoRepeatMode;
import com.meldavex.rx.xserver.dix.device.feedback.keyboard.KeybdCtrl;
import com.meldavex.rx.xserver.dix.device.feedback.keyboard.KeyboardAttribute;
import com.meldavex.rx.xserver.dix.device.feedback.pointer.PtrCtrl;
import com.meldavex.rx.xserver.dix.device.feedback.pointer.PtrFeedbackClass;
import com.meldavex.rx.xserver.dix.request.ChangeKeyboardControlRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XI2DeviceUse;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.datatypes.BITMASK;
import com.meldavex.rx.xserver.protocol.datatypes.KEYCODE;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class XInputChangeFeedbackControlRequest extends ExtensionRequest<XInputOpCode, RawXInputChangeFeedbackControlRequest> {

    public XInputChangeFeedbackControlRequest(Client client, @NotNull RawXInputChangeFeedbackControlRequest rr) {
        super(client, rr);
    }

    @Override
    public void runRequest() throws ErrorException {
        DeviceInt dev = InputInfo.verifyDevice(client, raw.id);

        // The class id is checked before any value is read, so a mismatch leaves every control
        // unchanged.
        validateClassId(dev);

        // The branch is chosen from the device's use, not from `raw.classId`.
        if (dev.getUse().isKeyboard())
            updateKeyboardControls();
        else
            updatePointerControls();
    }

    private void updateKeyboardControls() throws ErrorException {
        // Only attributes whose bit is set in `raw.mask` are read from `kbdFeedback`; fields whose
        // bit is clear are ignored.
        Set<KeyboardAttribute> attributes = new BITMASK<KeyboardAttribute>(this, raw.mask, KeyboardAttribute.class).validate();
        RawKBD_FEEDBACK_CTL kbdFeedback = raw.feedbackClass.kbdFeedback;
        changeKeyboardValues(attributes, kbdFeedback);

    }

    /**
     * Attributes are applied as the loop meets them, so a validation error on one attribute leaves
     * any attribute already handled changed on the device.
     */
    private void changeKeyboardValues(Set<KeyboardAttribute> attributes, RawKBD_FEEDBACK_CTL kbdFeedback) throws ErrorException {
        KeyboardDevice device = client.getXserver().getGlobals().getInputInfo().getKeyboard();
        // Both stay null unless their attribute is in the set; they are used only by the
        // auto-repeat step after the loop.
        KeyCode keyCode = null;
        AutoRepeatMode autoRepeatMode = null;

        for (KeyboardAttribute attribute : attributes) {
            switch (attribute) {
                case KeyClickPercent:
                    ChangeKeyboardControlRequest.validatePercentage(kbdFeedback.keyClickPercent, "Key click percent");
                    device.changeKeyClickPercent(kbdFeedback.keyClickPercent);
                    break;
                case BellPercent:
                    ChangeKeyboardControlRequest.validatePercentage(kbdFeedback.bellPercent, "Bell percent");
                    device.changeBellPercent(kbdFeedback.bellPercent);
                    break;
                case BellPitch:
                    ChangeKeyboardControlRequest.validateINT16GreaterMinusOne(kbdFeedback.bellPitch, "Bell pitch");
                    device.changeBellPitch(kbdFeedback.bellPitch);
                    break;
                case BellDuration:
                    ChangeKeyboardControlRequest.validateINT16GreaterMinusOne(kbdFeedback.bellDuration, "Bell duration");
                    device.changeBellDuration(kbdFeedback.bellDuration);
                    break;
                case Led:
                    setKeyboardLeds(device, kbdFeedback.ledMask, kbdFeedback.ledValue);
                    break;
                case Key:
                    // A key given without `AutoRepeatMode` in the same mask is a `BadMatch`,
                    // because the key code is used only together with a mode.
                    keyCode = new KEYCODE(this, kbdFeedback.keyCode, Optional.NOTOPTIONAL).validate();
                    if (!attributes.contains(KeyboardAttribute.AutoRepeatMode))
                        throw new ErrorException("Key specified without auto-repeat-mode", ErrorCode.BadMatch);
                    break;
                case AutoRepeatMode:
                    // The mode is only stored here; it is applied after every other attribute.
                    autoRepeatMode = verifyEnum(AutoRepeatMode.class, kbdFeedback.autoRepeatMode, "Invalid auto-repeat-mode");
                    break;
            }
        }

        // Necessary to do outside of the loop, because it should only be applied after all of the other attributes have
        // been applied.
        if (attributes.contains(KeyboardAttribute.AutoRepeatMode)) {
            // With no `Key` attribute, -1 is passed as the key code; for example, a mask holding
            // only `AutoRepeatMode` passes -1 together with the parsed mode.
            int keyCodeValue = keyCode == null ? -1 : keyCode.getValue();
            device.setAutoRepeatMode(keyCodeValue, autoRepeatMode);
        }
    }

    private void setKeyboardLeds(KeyboardDevice device, int ledMask, int ledValue) throws ErrorException {
        // A keyboard feedback with no control is reported as `BadImplementation`, a server-side
        // error, not a client error.
        if (!device.getKbdFeed().hasCtrl())
            throw new ErrorException("Keyboard not initialized.", ErrorCode.BadImplementation);
        KeybdCtrl ctrl = (KeybdCtrl) device.getKbdFeed().getCtrl();
        int existingLEDs = ctrl.getLeds();
        // Only bits set in `ledMask` change, and the rest keep their value. Example: mask 0110,
        // value 0100, existing 1011 gives 0100 | 1001 = 1101.
        ctrl.setLeds((ledMask & ledValue) | (~ledMask & existingLEDs));
    }

    private void updatePointerControls() throws ErrorException {
        // The mask selects which of the three pointer fields are read; fields whose bit is clear
        // keep their current control value.
        Set<PtrFeedbackType> attributes = new BITMASK<PtrFeedbackType>(this, raw.mask, PtrFeedbackType.class).validate();
        RawPTR_FEEDBACK ptrFeedback = raw.feedbackClass.ptrFeedback;
        assert ptrFeedback != null;

        // device must have pointer feedback, if it doesn't have it, there is an error with the server
        PtrFeedbackClass ptrFeedbackClass = client.getXserver().getGlobals().getInputInfo().getPointer().getPtrFeed();
        // The control is checked before any value is written, so this error leaves the pointer
        // unchanged.
        if (!ptrFeedbackClass.hasCtrl())
            throw new ErrorException("Invalid server state", ErrorCode.BadImplementation);

        PtrCtrl ctrl = (PtrCtrl) ptrFeedbackClass.getCtrl();
        // Each value is written as soon as it validates, so a `BadValue` on a later attribute
        // keeps earlier writes.
        for (PtrFeedbackType attribute : attributes) {
            switch (attribute) {
                case DvAccelNum:
                    // -1 asks for the default: 2 for the numerator, 1 for the denominator and 4
                    // for the threshold.
                    ctrl.setNum(validatePtrValue(ptrFeedback.accelNum, 2, false));
                    break;
                case DvAccelDenom:
                    ctrl.setDen(validatePtrValue(ptrFeedback.accelDenom, 1, true));
                    break;
                case DvThreshold:
                    ctrl.setThreshold(validatePtrValue(ptrFeedback.threshhold, 4, false));
                    break;
            }
        }
    }

    /**
     * Accepts -1 or any value of at least 0, or at least 1 when `isNonZero` is set, and maps -1 to
     * `defaultValue`. Examples: (-1, 4, false) returns 4; (0, 1, true) throws `BadValue`; -2
     * always throws `BadValue` carrying -2.
     */
    private int validatePtrValue(int value, int defaultValue, boolean isNonZero) throws ErrorException {
        if (value < -1)
            throw new ErrorException("Invalid value.", ErrorCode.BadValue, value);
        if (isNonZero && value == 0)
            throw new ErrorException("Value must be -1 or greater than 0.", ErrorCode.BadValue, value);
        return value == -1 ? defaultValue : value;
    }

    private void validateClassId(DeviceInt dev) throws ErrorException {
        // Class ids 0 and 1 must match a keyboard or pointer use. Ids 2 to 5 are recognized but
        // give `BadImplementation`, and any other id gives `BadValue`.
        switch (raw.classId) {
            case 0: // KbdFeedbackClass
                if (dev.getUse() != XI2DeviceUse.MasterKeyboard && dev.getUse() != XI2DeviceUse.SlaveKeyboard)
                    throw new ErrorException("Must apply keyboard controls to keyboard device", ErrorCode.BadMatch);
                break;
            case 1: // PtrFeedbackClass
                if (dev.getUse() != XI2DeviceUse.MasterPointer && dev.getUse() != XI2DeviceUse.SlavePointer)
                    throw new ErrorException("Must apply pointer controls to pointer device", ErrorCode.BadMatch);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                throw new ErrorException("Device type not implemented.", ErrorCode.BadImplementation);
            default:
                throw new ErrorException("Unknown class id", ErrorCode.BadValue);
        }
    }
}
