/*
 * Answers the XInput SetDeviceModifierMapping request by checking the device ID and then replying
 * with status 0. Nothing from the request is stored. The device check is the only work besides the
 * reply, so a bad ID fails inside verifyDevice before any reply is built.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputSetDeviceModifierMappingReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputSetDeviceModifierMappingRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

public class XInputSetDeviceModifierMappingRequest
        extends ExtensionRequest<XInputOpCode, RawXInputSetDeviceModifierMappingRequest> {
    public XInputSetDeviceModifierMappingRequest (Client client, @NotNull RawXInputSetDeviceModifierMappingRequest rr) {
        super (client, rr);
    }


    @Override
    public void runRequest() throws ErrorException {
        // No path changes this value, so every reply that gets sent reports 0.
        byte status = 0;
        // The returned device is discarded; the call is kept only for its validation of raw.id.
        InputInfo.verifyDevice(client, raw.id);

        RawXInputSetDeviceModifierMappingReply reply =
                new RawXInputSetDeviceModifierMappingReply(client.getClientIndex(), sequenceNumber, status);
        sendReply(reply);
    }
}
