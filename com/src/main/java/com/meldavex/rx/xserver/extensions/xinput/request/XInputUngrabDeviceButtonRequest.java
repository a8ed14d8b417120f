/*
 * Removes a passive button grab for the XInput UngrabDeviceButton request. The checks run in
 * order: the grabbed device must have buttons, the modifier device must have keys unless it is
 * 255, the window must resolve, and the modifier mask must be valid. Any failure throws before the
 * window's grabs are touched. The request then builds a template ExtensionDeviceGrab for the
 * device and passes it to the window's unGrab, which finds and removes the matching grab. No reply
 * is sent.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputUngrabDeviceButtonRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.grab.passive.ExtensionDeviceGrab;
import com.meldavex.rx.xserver.dix.grab.passive.IPassiveGrab;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.datatypes.SETofKEYMASK;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class XInputUngrabDeviceButtonRequest
        extends ExtensionRequest<XInputOpCode, RawXInputUngrabDeviceButtonRequest> {
    public XInputUngrabDeviceButtonRequest (Client client, @NotNull RawXInputUngrabDeviceButtonRequest rr) {
        super (client, rr);
    }


    @Override
    public void runRequest() throws ErrorException {
        // InputInfo is fetched here, but only the 255 branch uses it.
        InputInfo info = client.getXserver().getGlobals().getInputInfo();

        DeviceInt dev = InputInfo.verifyDevice(client, raw.grabbedDevice);

        if (!dev.hasButton()) {
            throw new ErrorException("button of device does not exist", ErrorCode.BadMatch, 0);
        }

        // 255 selects the core keyboard as modifier device
        if (raw.modifierDevice != 255) {
            // mdev is used only for the key check below and is not stored in the template grab.
            DeviceInt mdev = InputInfo.verifyDevice(client, raw.modifierDevice);

            // we use the value of .ModifierDevice to look up the device, then verify the device has a key
            if (!mdev.hasKey()) {
                throw new ErrorException("key of modifier does not exist", ErrorCode.BadMatch, 0);
            }
        } else {

            info.getKeyboard(); // default keyboard
        }

        WINDOW grabWindow = new WINDOW(this, raw.wid);
        // validate resolves raw.wid to the Window whose grab manager and unGrab are used below.
        Window window = grabWindow.validate();

        SETofKEYMASK keymask = new SETofKEYMASK(this, raw.modifiers);
        // This only checks raw.modifiers; an invalid mask throws before any grab is removed.
        keymask.validate();

        // template grab used to find and remove the matching passive grab on the window
        IPassiveGrab grab =
                new ExtensionDeviceGrab(client, window.getGrabManager(), null, false, null, null, dev,
                        client.getXserver().getGlobals().getInputInfo().getPointer().getIntegerID());

        window.unGrab(grab);
    }
}
