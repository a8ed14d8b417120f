package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGetDeviceMotionEventsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

/**
 * This request always ends in an error: BadImplementation for a valid device, or the device error
 * otherwise.
 */
public class XInputGetDeviceMotionEventsRequest extends ExtensionRequest<XInputOpCode, RawXInputGetDeviceMotionEventsRequest> {
    /**
     * Request specific constructor for XInput Requests.
     *
     * @param client the client sending the request.
     * @param rr     the raw request sent by the client.
     */
    public XInputGetDeviceMotionEventsRequest(Client client, @NotNull RawXInputGetDeviceMotionEventsRequest rr) {
        super(client, rr);
    }

    @Override
    public void runRequest() throws ErrorException {
        // Verifying first keeps the device error ahead of BadImplementation.
        InputInfo.verifyDevice(client, raw.id);
        // Not implemented yet, so always produce an error
        throw new ErrorException("This request is not yet implemented", ErrorCode.BadImplementation);
    }
}
