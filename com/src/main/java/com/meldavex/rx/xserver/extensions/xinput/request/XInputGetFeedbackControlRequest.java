/*
 * Answers a query for the feedback controls of an input device with a single feedback entry.
 * runRequest verifies the device id, then uses only the device's use to choose between a pointer
 * entry and a keyboard entry. The values in that entry are read from the server-wide pointer or
 * keyboard held by InputInfo, not from the verified device. Each builder raises BadImplementation
 * when its feedback has no control set. Any device use other than the four pointer and keyboard
 * kinds raises the same error.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFEEDBACK_STATE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawKBD_FEEDBACK_STATE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawPTR_FEEDBACK;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputGetFeedbackControlReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGetFeedbackControlRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.device.KeyboardDevice;
import com.meldavex.rx.xserver.dix.device.PointerDevice;
import com.meldavex.rx.xserver.dix.device.feedback.keyboard.KeybdCtrl;
import com.meldavex.rx.xserver.dix.device.feedback.pointer.PtrCtrl;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class XInputGetFeedbackControlRequest extends ExtensionRequest<XInputOpCode, RawXInputGetFeedbackControlRequest> {

    public XInputGetFeedbackControlRequest(Client client, @NotNull RawXInputGetFeedbackControlRequest rr) {
        super(client, rr);
    }

    @Override
    public void runRequest() throws ErrorException {
        RawXInputGetFeedbackControlReply reply;
        DeviceInt dev;

        dev = InputInfo.verifyDevice(client, raw.id);

        // There is a single slot, so a sent reply always reports a count of 1.
        RawFEEDBACK_STATE[] feedback = new RawFEEDBACK_STATE[1];
        switch (dev.getUse()) {
            case MasterPointer:
            case SlavePointer:
                feedback[0] = buildPointerFeedbackState();
                break;

            case MasterKeyboard:
            case SlaveKeyboard:
                    feedback[0] = buildKeyboardFeedbackState();
                break;
            default:
                throw new ErrorException("Device type not implemented.", ErrorCode.BadImplementation);
        }

        reply = new RawXInputGetFeedbackControlReply(client.getClientIndex(), sequenceNumber, feedback.length, feedback);
        sendReply(reply);
    }

    private RawFEEDBACK_STATE buildKeyboardFeedbackState() throws ErrorException {
        // The values come from the global keyboard in InputInfo; the request's device only decided
        // that this builder runs.
        KeyboardDevice keyboard = getClient().getXserver().getGlobals().getInputInfo().getKeyboard();

        // hasCtrl is checked first so that the cast of getCtrl to KeybdCtrl below works on a
        // control that is set.
        if(!keyboard.getKbdFeed().hasCtrl())
            throw new ErrorException("Uninitialized keyboard.", ErrorCode.BadImplementation);


        KeybdCtrl ctrl = (KeybdCtrl)keyboard.getKbdFeed().getCtrl();

        // Caps the auto-repeat bytes at the length of KeybdCtrl.DEFAULT_AUTOREPEATS. For example,
        // a 40-byte array against a 32-byte default sends only its first 32 bytes, while a shorter
        // array is copied whole.
        byte[] autoRepeats = Arrays.copyOf(ctrl.getAutoRepeats(),
                Math.min(ctrl.getAutoRepeats().length, KeybdCtrl.DEFAULT_AUTOREPEATS.length));

        // The LED mask is the fixed default mask, while the LED values come from the control.
        // Auto-repeat becomes 1 or 0, and click and bell are cast to byte, which keeps only their
        // low 8 bits.
        RawKBD_FEEDBACK_STATE kbdFeedbackState = new RawKBD_FEEDBACK_STATE(ctrl.getBellPitch(), ctrl.getBellDuration(),
                KeybdCtrl.DEFAULT_LEDS_MASK, ctrl.getLeds(), ctrl.isAutoRepeat() ? 1 : 0, (byte) ctrl.getClick(),
                (byte) ctrl.getBell(), autoRepeats);

        // Feedback class 0 (keyboard), 52 bytes long
        RawFEEDBACK_STATE feedbackstate = new RawFEEDBACK_STATE((byte) 0,
                (byte) ctrl.getId(), 52, kbdFeedbackState,
                null, null, null, null, null);

        return feedbackstate;
    }

    private RawFEEDBACK_STATE buildPointerFeedbackState() throws ErrorException {
        // As with the keyboard, the global pointer supplies the values whichever pointer device
        // was verified.
        PointerDevice mouse = getClient().getXserver().getGlobals().getInputInfo().getPointer();

        if(!mouse.getPtrFeed().hasCtrl())
            throw new ErrorException("Uninitialized pointer.", ErrorCode.BadImplementation);

        PtrCtrl ctrl = (PtrCtrl) mouse.getPtrFeed().getCtrl();

        // Acceleration is sent as the control's numerator, denominator and threshold, unchanged.
        RawPTR_FEEDBACK ptrFeedback = new RawPTR_FEEDBACK(ctrl.getNum(), ctrl.getDen(), ctrl.getThreshold());

        // Feedback class 1 (pointer), 12 bytes long
        return new RawFEEDBACK_STATE((byte) 1, (byte) ctrl.getId(),
                12, null, ptrFeedback, null, null, null, null);
    }
}
