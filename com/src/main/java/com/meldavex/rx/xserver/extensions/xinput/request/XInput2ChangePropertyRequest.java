/*
 * Handles the XInput 2 ChangeProperty request by passing the raw fields to changeDeviceProperty,
 * which does all validation and storage.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2ChangePropertyRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

public class XInput2ChangePropertyRequest extends ChangePropertyExtensionRequest<XInputOpCode, RawXInput2ChangePropertyRequest> {
    public XInput2ChangePropertyRequest(Client client, @NotNull RawXInput2ChangePropertyRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The device id is narrowed to a byte to match the shared helper's parameter.
        changeDeviceProperty((byte) raw.deviceId, raw.propertyID, raw.typeID, raw.mode, raw.format, raw.data);
    }

}
