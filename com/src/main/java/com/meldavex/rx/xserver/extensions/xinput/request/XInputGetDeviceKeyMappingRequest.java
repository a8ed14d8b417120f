package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputGetDeviceKeyMappingReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGetDeviceKeyMappingRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

/**
 * For any valid device this replies with an empty key mapping; the count and the array length must
 * agree, so both are zero.
 */
public class XInputGetDeviceKeyMappingRequest extends ExtensionRequest<XInputOpCode, RawXInputGetDeviceKeyMappingRequest> {
    /**
     * Request specific constructor for XInput Requests.
     *
     * @param client the client sending the request.
     * @param rr     the raw request sent by the client.
     */
    public XInputGetDeviceKeyMappingRequest(Client client, @NotNull RawXInputGetDeviceKeyMappingRequest rr) {
        super(client, rr);
    }

    /**
     * Run the logic for XInputGetDeviceKeyMapping and produce either a Reply or Error.
     * Once a response is ready, it should be forwarded to the client's connector to be sent.
     *
     * @throws com.meldavex.rx.xserver.dix.xerror.ErrorException if an error occurs while running the request.
     */
    @Override
    public void runRequest() throws ErrorException {
        // An invalid device id fails here, so no reply is sent for it.
        InputInfo.verifyDevice(client, raw.id);

        // Not implemented, so always say we have no keys...
        RawXInputGetDeviceKeyMappingReply reply = new RawXInputGetDeviceKeyMappingReply(client.getClientIndex(), sequenceNumber, 0, new int[0]);
        sendReply(reply);
    }
}
