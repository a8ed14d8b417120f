/*
 * Answers an XInput keyboard-change request with a status only. It verifies the device and
 * requires it to have a key class, then checks grabs and freezes on both that device and the
 * server's core keyboard from `InputInfo`. The resulting status is sent in a reply; this code does
 * not change which device is the keyboard.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputChangeKeyboardDeviceReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputChangeKeyboardDeviceRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.device.KeyboardDevice;
import com.meldavex.rx.xserver.dix.grab.GrabReplyStatus;
import com.meldavex.rx.xserver.dix.structures.Grab;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

public class XInputChangeKeyboardDeviceRequest extends ExtensionRequest<XInputOpCode, RawXInputChangeKeyboardDeviceRequest> {

    public XInputChangeKeyboardDeviceRequest(Client client, @NotNull RawXInputChangeKeyboardDeviceRequest rr) {
        super(client, rr);
    }

    @Override
    public void runRequest() throws ErrorException {
        InputInfo info = client.getXserver().getGlobals().getInputInfo();

        DeviceInt dev = InputInfo.verifyDevice(client, raw.id);

        if (!dev.hasKey()) {
            throw new ErrorException("keyclass should not be null for a keyboard device", ErrorCode.BadMatch, 0);
        }

        KeyboardDevice kbd = info.getKeyboard();
        Grab devGrab = dev.getGrab();
        Grab kbdGrab = kbd.getGrab();

        int status;
        // A grab held by another client takes precedence: if either device has one, the status is
        // `AlreadyGrabbed` even when a freeze also applies.
        if ((devGrab != null && !client.hasSameClientIndex(devGrab))
                || (kbdGrab != null && !client.hasSameClientIndex(kbdGrab))) {
            // The status goes on the wire as the enum ordinal, so the order of `GrabReplyStatus`
            // constants sets the reply value; 0 means neither check fired.
            status = GrabReplyStatus.AlreadyGrabbed.ordinal();
        } else if ((dev.isFrozen() && dev.hasOtherGrab() && !client.hasSameClientIndex((dev.getOther())))
                || (kbd.isFrozen() && kbd.hasOtherGrab() && !client.hasSameClientIndex(kbd.getOther()))) {
            status = GrabReplyStatus.GrabFrozen.ordinal();
        } else {
            status = 0;
        }

        RawXInputChangeKeyboardDeviceReply reply = new RawXInputChangeKeyboardDeviceReply(client.getClientIndex(), sequenceNumber, status);

        sendReply(reply);
    }
}
