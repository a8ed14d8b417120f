/*
 * Shared base for extension requests that remove a property from an input device.
 * deleteDeviceProperty rejects ids above 20, resolves the property atom, verifies the device for
 * this client, and then asks the device to drop the property.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.protocol.datatypes.ATOM;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;

import org.jetbrains.annotations.NotNull;

public abstract class DeletePropertyExtensionRequest<XInputOpCode extends Enum<XInputOpCode>,
        E extends RawExtensionRequest<XInputOpCode>> extends ExtensionRequest<XInputOpCode, E> {

    public DeletePropertyExtensionRequest(Client client, @NotNull E rawRequest) {
        super(client, rawRequest);
    }

    protected void deleteDeviceProperty(byte deviceId, RawATOM propertyID) throws ErrorException {
        if(deviceId > 20)
            throw new ErrorException("device not found", ErrorCode.XI_BadDevice, deviceId);

        // The atom is validated before the device lookup, so an unknown atom is reported even when
        // the device id would also fail verification.
        Atom propertyAtom = new ATOM(this, propertyID, Optional.NOTOPTIONAL).validateNotOptional();
        DeviceInt deviceInt = InputInfo.verifyDevice(client, deviceId);

        deviceInt.deleteDeviceProperty(propertyAtom);
    }

}
