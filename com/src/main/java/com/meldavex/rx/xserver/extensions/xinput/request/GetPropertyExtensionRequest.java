/*
 * Shared helpers for extension requests that read a device property. getProperty looks the
 * property up, validateRequestType checks the requested type and offset against it, and
 * checkForDelete removes the property once a read has returned its last bytes. The property from
 * getProperty and the type from validateRequestType are the arguments the later helpers take.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.structures.Property;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.protocol.datatypes.ATOM;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GetPropertyExtensionRequest<XInputOpCode extends Enum<XInputOpCode>, 
        E extends RawExtensionRequest<XInputOpCode>> extends ExtensionRequest<XInputOpCode, E> {

    public GetPropertyExtensionRequest(Client client, @NotNull E rawRequest) {
        super(client, rawRequest);
    }

    /**
     * Verifies the device again before deleting, since checkForDelete receives only the raw id.
     */
    private void deleteDeviceProperty(byte deviceId, Atom propertyAtom) throws ErrorException {
        DeviceInt deviceInt = InputInfo.verifyDevice(client, deviceId);
        deviceInt.deleteDeviceProperty(propertyAtom);
    }

    protected Property getProperty(byte deviceId, RawATOM propertyID) throws ErrorException {
        if(deviceId > 20)
            throw new ErrorException("device not found", ErrorCode.XI_BadDevice, deviceId);

        DeviceInt deviceInt = InputInfo.verifyDevice(client, deviceId);
        // Unlike the change and delete paths, here the device is verified before the property atom
        // is resolved.
        Atom propertyAtom = new ATOM(this, propertyID, Optional.NOTOPTIONAL).validate();
        return deviceInt.findDeviceProperty(propertyAtom);
    }

    protected Atom validateRequestType(Property property, RawATOM typeID, int offset) throws ErrorException {
        // The type is optional, and a null type matches any stored type in isTypeMatches.
        final Atom requestType = new ATOM(this, typeID, Optional.ISOPTIONAL).validate();

        if(isTypeMatches(property, requestType)) {
            // The offset counts 4-byte units and is checked only when the type matches. For
            // example, offset 3 becomes 12 bytes, which is rejected for an 8-byte property but
            // allowed for one of exactly 12 bytes.
            if(offsetInBytes(offset) > property.getSizeInBytes())
                throw new ErrorException("Offset is beyond the end of property data", ErrorCode.BadValue, offset);
        }

        return requestType;
    }

    protected void checkForDelete(Property property, int bytesAfter, Atom requestType, byte deleteFlag, byte deviceId) throws ErrorException {
        boolean delete = isValidBoolean(deleteFlag);

        // Deletion needs the flag set, a matching type, and bytesAfter of 0, meaning nothing was
        // left unread.
        if(delete && isTypeMatches(property, requestType) && (bytesAfter == 0)) {
            deleteDeviceProperty(deviceId, property.getPropertyName());
        }
    }

    protected boolean isTypeMatches(@Nullable Property property, @Nullable Atom givenType) {
        return (property != null) && ((givenType == null) || (givenType == property.getType()));
    }

    protected long offsetInBytes(int anOffset) {
        return anOffset << 2;
    }



}
