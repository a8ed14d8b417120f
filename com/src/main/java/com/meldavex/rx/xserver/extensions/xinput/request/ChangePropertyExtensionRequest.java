/*
 * Shared base for extension requests that write a property on an input device. Subclasses decode
 * their raw request and pass its fields to changeDeviceProperty. That method checks the device id,
 * both atoms, the mode and the format, then hands the data to the device. Nothing is kept between
 * calls, and the device object holds the property list.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.PropertyTools;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.DataFormat;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.Property;
import com.meldavex.rx.xserver.dix.window.PropertyMode;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.protocol.datatypes.ATOM;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public abstract class ChangePropertyExtensionRequest<XInputOpCode extends Enum<XInputOpCode>,
            E extends RawExtensionRequest<XInputOpCode>> extends ExtensionRequest<XInputOpCode, E> {

    public ChangePropertyExtensionRequest(Client client, @NotNull E rawRequest) {
        super(client, rawRequest);
    }

    protected void changeDeviceProperty(byte deviceId, RawATOM propertyId, RawATOM typeId, int rawMode, int rawFormat, Serializable rawData) throws ErrorException {
        // Ids above 20 fail at once with XI_BadDevice, before any atom or device lookup; for ids
        // up to 20, verifyDevice decides whether the device exists.
        if(deviceId > 20)
            throw new ErrorException("device not found", ErrorCode.XI_BadDevice, deviceId);

        // Atoms are checked before the device, so a request with both a bad atom and an unknown
        // device id of at most 20 reports the atom error first.
        Atom propertyAtom = new ATOM(this, propertyId, Optional.NOTOPTIONAL).validateNotOptional();
        Atom requestType = new ATOM(this, typeId, Optional.NOTOPTIONAL).validateNotOptional();
        DeviceInt deviceInt = InputInfo.verifyDevice(client, deviceId);

        PropertyMode mode = Request.verifyEnum(PropertyMode.class, rawMode & Mask.BYTE_MASK, "Bad mode");
        DataFormat format = PropertyTools.validateFormat(rawFormat);

        // Replace overwrites whatever is stored, so only the other modes compare the existing
        // property's format and type with the request's before the device merges the data.
        if(mode != PropertyMode.Replace) {
            Property existingProperty = deviceInt.findDeviceProperty(propertyAtom);
            PropertyTools.validateCompatibleFormatAndType(existingProperty, format, requestType);
        }

        deviceInt.changeDeviceProperty(propertyAtom, requestType, format, mode, rawData, false);
    }

}
