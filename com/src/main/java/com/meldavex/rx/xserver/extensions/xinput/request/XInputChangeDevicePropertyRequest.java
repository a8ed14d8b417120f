/*
 * Forwards an XInput device-property change to the inherited `changeDeviceProperty`, passing the
 * device, property, type, mode, format and data fields of the raw request unchanged and in that
 * order.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputChangeDevicePropertyRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

public class XInputChangeDevicePropertyRequest extends ChangePropertyExtensionRequest<XInputOpCode, RawXInputChangeDevicePropertyRequest> {

    public XInputChangeDevicePropertyRequest(Client client, @NotNull RawXInputChangeDevicePropertyRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        changeDeviceProperty(raw.deviceId, raw.propertyID, raw.typeID, raw.mode, raw.format, raw.data);
    }
}
