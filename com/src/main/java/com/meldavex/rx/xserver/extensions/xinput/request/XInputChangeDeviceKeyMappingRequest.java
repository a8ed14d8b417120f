/*
 * Handles the XInput key-mapping change request only as far as verifying the device ID from the
 * raw request; this code changes no mapping and sends no reply.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputChangeDeviceKeyMappingRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

public class XInputChangeDeviceKeyMappingRequest extends ExtensionRequest<XInputOpCode, RawXInputChangeDeviceKeyMappingRequest> {

    public XInputChangeDeviceKeyMappingRequest(Client client, @NotNull RawXInputChangeDeviceKeyMappingRequest rr) {
        super(client, rr);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The device returned here is not needed, only the check; a failed verification ends the
        // request through `ErrorException`.
        InputInfo.verifyDevice(client, raw.id);
    }
}
