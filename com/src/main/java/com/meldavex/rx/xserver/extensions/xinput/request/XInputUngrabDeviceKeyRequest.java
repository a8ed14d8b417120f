/*
 * Removes a passive key grab for the XInput UngrabDeviceKey request. It follows the same steps as
 * the button variant, with two differences: the grabbed device must have keys, and a key code
 * check runs between the window and modifier-mask checks. Every check throws before the window's
 * grab list changes. A template ExtensionDeviceGrab for the device is then handed to the window's
 * unGrab, which matches and removes the grab. No reply is sent.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputUngrabDeviceKeyRequest;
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
import com.meldavex.rx.xserver.protocol.datatypes.KEYCODE;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;
import com.meldavex.rx.xserver.protocol.datatypes.SETofKEYMASK;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class XInputUngrabDeviceKeyRequest extends ExtensionRequest<XInputOpCode, RawXInputUngrabDeviceKeyRequest> {
    public XInputUngrabDeviceKeyRequest (Client client, @NotNull RawXInputUngrabDeviceKeyRequest rr) {
        super (client, rr);
    }


    @Override
    public void runRequest() throws ErrorException {
        InputInfo info = client.getXserver().getGlobals().getInputInfo();

        DeviceInt dev = InputInfo.verifyDevice(client, raw.grabbedDevice);

        // A device without keys cannot hold a key grab, so this fails with BadMatch before the
        // modifier device is examined.
        if (!dev.hasKey()) {
            throw new ErrorException("key of modifier does not exist", ErrorCode.BadMatch, 0);
        }

        // 255 selects the core keyboard as modifier device
        if (raw.modifierDevice != 255) {
            // The device is verified only for the key check; the result is not kept in the
            // template grab.
            DeviceInt mdev = InputInfo.verifyDevice(client, raw.modifierDevice);

            // we use the value of .ModifierDevice to look up the device, then verify the device has a key
            if (!mdev.hasKey()) {
                throw new ErrorException("key of modifier does not exist", ErrorCode.BadMatch, 0);
            }
        } else {

            info.getKeyboard(); // default keyboard
        }

        WINDOW grabWindow = new WINDOW(this, raw.wid);
        // The window is validated before the key code, so a request with both a bad window and a
        // bad key code reports the window error.
        Window window = grabWindow.validate();

        // The key code is wrapped with Optional.ISOPTIONAL and only validated; its value is not
        // stored in the template grab.
        KEYCODE key = new KEYCODE(this, raw.keyCode, Optional.ISOPTIONAL);
        key.validate();

        SETofKEYMASK keymask = new SETofKEYMASK(this, raw.modifiers);
        keymask.validate();

        // template grab used to find and remove the matching passive grab on the window
        IPassiveGrab grab =
                new ExtensionDeviceGrab(client, window.getGrabManager(), null, false, null, null, dev,
                        client.getXserver().getGlobals().getInputInfo().getKeyboard().getIntegerID());

        window.unGrab(grab);
    }
}
