/*
 * Handles the XInput 2 DeleteProperty request by forwarding the raw device id and property atom to
 * deleteDeviceProperty.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2DeletePropertyRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

public class XInput2DeletePropertyRequest extends DeletePropertyExtensionRequest<XInputOpCode, RawXInput2DeletePropertyRequest> {
    public XInput2DeletePropertyRequest(Client client, @NotNull RawXInput2DeletePropertyRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The byte cast feeds the shared id check, which rejects narrowed ids above 20.
        deleteDeviceProperty((byte) raw.deviceId, raw.propertyID);
    }

}
