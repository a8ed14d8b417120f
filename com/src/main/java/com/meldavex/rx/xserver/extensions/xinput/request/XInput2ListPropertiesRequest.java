/*
 * Answers an XInput2 list-properties request for one device. The inherited helper collects the
 * atoms of the device's properties, and the reply sends those atoms with their count.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInput2ListPropertiesReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2ListPropertiesRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

public class XInput2ListPropertiesRequest extends ListPropertyExtensionRequest<XInputOpCode, RawXInput2ListPropertiesRequest> {


    public XInput2ListPropertiesRequest(Client client, @NotNull RawXInput2ListPropertiesRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException
    {
        // The device ID is cast to byte for the helper. The reply count is taken from the array
        // length, so the count and the list always agree.
        RawATOM[] rawProperties = getPropertyListAtoms((byte)raw.deviceId);

        RawXInput2ListPropertiesReply reply = new RawXInput2ListPropertiesReply(client.getClientIndex(), sequenceNumber, rawProperties.length, rawProperties);
        sendReply(reply);
    }
}
