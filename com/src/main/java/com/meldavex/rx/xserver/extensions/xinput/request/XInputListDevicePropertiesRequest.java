/*
 * Answers a request for the list of property atoms attached to an input device. The inherited
 * getPropertyListAtoms looks the atoms up by the device id from the request, and runRequest sends
 * them together with their count.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputListDevicePropertiesReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputListDevicePropertiesRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

public class XInputListDevicePropertiesRequest extends ListPropertyExtensionRequest<XInputOpCode, RawXInputListDevicePropertiesRequest> {

    public XInputListDevicePropertiesRequest(Client client, @NotNull RawXInputListDevicePropertiesRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException  {
        RawATOM[] rawProperties;

        rawProperties = getPropertyListAtoms(raw.deviceId);

        // The count field is taken from the array length, so it always matches the atoms sent. The
        // array must be non-null here, since reading its length would otherwise throw.
        RawXInputListDevicePropertiesReply reply = new RawXInputListDevicePropertiesReply(client.getClientIndex(), sequenceNumber, rawProperties.length, rawProperties);

        sendReply(reply);
    }
}
