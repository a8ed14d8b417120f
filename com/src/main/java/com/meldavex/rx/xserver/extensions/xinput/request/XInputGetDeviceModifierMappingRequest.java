package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputGetDeviceModifierMappingReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGetDeviceModifierMappingRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

/**
 * For any valid device this replies with an empty modifier mapping; the count and the byte array
 * length must agree, so both are zero.
 */
public class XInputGetDeviceModifierMappingRequest extends ExtensionRequest<XInputOpCode, RawXInputGetDeviceModifierMappingRequest> {
    /**
     * Request specific constructor for XInput Requests.
     *
     * @param client the client sending the request.
     * @param rr     the raw request sent by the client.
     */
    public XInputGetDeviceModifierMappingRequest(Client client, @NotNull RawXInputGetDeviceModifierMappingRequest rr) {
        super(client, rr);
    }

    /**
     * Run the logic for XInputGetDeviceModifierMapping and produce either a Reply or Error.
     * Once a response is ready, it should be forwarded to the client's connector to be sent.
     *
     * @throws com.meldavex.rx.xserver.dix.xerror.ErrorException if an error occurs while running the request.
     */
    @Override
    public void runRequest() throws ErrorException {
        // An invalid device id fails here, so no reply is sent for it.
        InputInfo.verifyDevice(client, raw.id);

        // TODO: Need to implement...
        RawXInputGetDeviceModifierMappingReply reply = new RawXInputGetDeviceModifierMappingReply(client.getClientIndex(), sequenceNumber, 0, new byte[0]);
        sendReply(reply);
    }
}
