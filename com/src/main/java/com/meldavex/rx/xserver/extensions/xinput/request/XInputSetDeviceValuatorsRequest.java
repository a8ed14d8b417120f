/*
 * Handles the XInput SetDeviceValuators request, and no path completes it. The device ID is looked
 * up in the server's InputInfo. An unknown ID and a core device each raise XI_BadDevice carrying
 * the raw ID. Any other device raises BadImplementation. No reply is sent and no device state
 * changes.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputSetDeviceValuatorsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

public class XInputSetDeviceValuatorsRequest
        extends ExtensionRequest<XInputOpCode, RawXInputSetDeviceValuatorsRequest> {

    public XInputSetDeviceValuatorsRequest (Client client, @NotNull RawXInputSetDeviceValuatorsRequest rr) {
        super (client, rr);
    }


    @Override
    public void runRequest() throws ErrorException {
        InputInfo info = client.getXserver().getGlobals().getInputInfo();

        // The lookup uses findDevice with an explicit null check rather than verifyDevice, so an
        // unknown ID is reported as XI_BadDevice with the raw ID attached.
        DeviceInt dev = info.findDevice(raw.id);
        if (dev == null) {
            throw new ErrorException("Unknown device ID", ErrorCode.XI_BadDevice, raw.id);
        }

        // This runs after the lookup, so an unknown ID always gets the unknown-device error first.
        if (info.isCoreDevice(raw.id)) {
            throw new ErrorException("Request is not valid for core devices", ErrorCode.XI_BadDevice, raw.id);
        }

        // non-core input devices are not supported

        throw new ErrorException("Non-core input devices are not expected or supported", ErrorCode.BadImplementation);
    }
}
