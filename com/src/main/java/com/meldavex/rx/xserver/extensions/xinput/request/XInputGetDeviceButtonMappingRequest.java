package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputGetDeviceButtonMappingReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGetDeviceButtonMappingRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.device.deviceclass.ButtonClass;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

/**
 * Replies with the device's logical button map; a device without a button class gets an error
 * instead.
 */
public class XInputGetDeviceButtonMappingRequest extends ExtensionRequest<XInputOpCode, RawXInputGetDeviceButtonMappingRequest> {
    /**
     * Request specific constructor for XInput Requests.
     *
     * @param client the client sending the request.
     * @param rr     the raw request sent by the client.
     */
    public XInputGetDeviceButtonMappingRequest(Client client, @NotNull RawXInputGetDeviceButtonMappingRequest rr) {
        super(client, rr);
    }

    /**
     * Run the logic for GetDeviceButtonMapping and produce either a Reply or Error.
     * Once a response is ready, it should be forwarded to the client's connector to be sent.
     *
     * @throws ErrorException GetDeviceButtonMapping
     */
    @Override
    public void runRequest() throws ErrorException {
        // verifyDevice must reject an id the client cannot use before the button lookup.
        DeviceInt dev = InputInfo.verifyDevice(client, raw.id);
        ButtonClass button = dev.getButton();

        // A device with no ButtonClass gets XI_BadDevice rather than an empty map.
        if (button == null) {
            throw new ErrorException("Device doesn't have buttons.", ErrorCode.XI_BadDevice, raw.id);
        }

        // Map that translates physical to logical buttons. GetDeviceButtonMapping returns the logically mapped buttons.
        int[] buttonMap = button.getLogicalMap();

        // The count sent is the map's own length, so a device with 5 buttons yields a reply with 5
        // entries.
        RawXInputGetDeviceButtonMappingReply reply = new RawXInputGetDeviceButtonMappingReply(client.getClientIndex(), sequenceNumber, buttonMap.length, buttonMap);
        sendReply(reply);
    }
}
