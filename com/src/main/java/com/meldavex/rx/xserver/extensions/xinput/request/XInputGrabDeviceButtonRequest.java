/*
 * Checks the devices named in an XInput device-button grab request. runRequest verifies the
 * grabbed device id, then handles the modifier device. A modifier value other than 0xFF is
 * verified as a device and must have keys, otherwise BadMatch is raised. The value 0xFF instead
 * turns to the core keyboard held by InputInfo.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGrabDeviceButtonRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

public class XInputGrabDeviceButtonRequest extends ExtensionRequest<XInputOpCode, RawXInputGrabDeviceButtonRequest> {

    public XInputGrabDeviceButtonRequest(Client client, @NotNull RawXInputGrabDeviceButtonRequest rr) {
        super(client, rr);
    }

    @Override
    public void runRequest() throws ErrorException {
        InputInfo inputInfo = client.getXserver().getGlobals().getInputInfo();

        // Verifying this device first means an invalid grabbed device id is reported ahead of any
        // modifier device problem.
        InputInfo.verifyDevice(client, raw.grabbedDevice);

        // 0xFF selects the core keyboard as the modifier device
        if (raw.modifierDevice != 0xFF) {
            DeviceInt mdev = InputInfo.verifyDevice(client, raw.modifierDevice);

            if (!mdev.hasKey()) {
                throw new ErrorException("key of modifier device is null", ErrorCode.BadMatch, 0);
            }
        } else {
            inputInfo.getKeyboard();
        }
    }
}
