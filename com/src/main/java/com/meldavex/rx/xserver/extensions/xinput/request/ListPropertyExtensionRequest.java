/*
 * Shared base for extension requests that list a device's properties. getPropertyListAtoms rejects
 * ids above 20, verifies the device for the client, and converts the device's property name atoms
 * into raw atoms for the reply.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.PropertyTools;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class ListPropertyExtensionRequest<XInputOpCode extends Enum<XInputOpCode>,
        E extends RawExtensionRequest<XInputOpCode>> extends ExtensionRequest<XInputOpCode, E> {

    public ListPropertyExtensionRequest(Client client, @NotNull E rawRequest) {
        super(client, rawRequest);
    }

    protected RawATOM[] getPropertyListAtoms(byte inputDeviceId) throws ErrorException {
        if(inputDeviceId > 20)
            throw new ErrorException("device not found", ErrorCode.XI_BadDevice, inputDeviceId);
        else {
            DeviceInt deviceInt = InputInfo.verifyDevice(client, inputDeviceId);
            // The atoms come straight from the device's own list, so properties added or removed
            // later show up in the next reply without any state kept here.
            List<Atom> properties = deviceInt.listDeviceProperties();
            return PropertyTools.getRawATOMs(properties);
        }

    }


}
