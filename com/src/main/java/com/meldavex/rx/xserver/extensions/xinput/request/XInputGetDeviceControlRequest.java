package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGetDeviceControlRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

/**
 * This request always ends in an error: BadImplementation for a valid device, or whatever
 * verifyDevice raises for an invalid one.
 */
public class XInputGetDeviceControlRequest extends ExtensionRequest<XInputOpCode, RawXInputGetDeviceControlRequest> {
    /**
     * Request specific constructor for XInput Requests.
     *
     * @param client the client sending the request.
     * @param rr     the raw request sent by the client.
     */
    public XInputGetDeviceControlRequest(Client client, @NotNull RawXInputGetDeviceControlRequest rr) {
        super(client, rr);
    }

    /**
     * Run the logic for XInputGetDeviceControl. Not implemented yet, so it always produces an Error.
     *
     * @throws ErrorException if an error occurs while running the request.
     */
    @Override
    public void runRequest() throws ErrorException {
        // The device is verified before BadImplementation is raised, so an invalid id still
        // reports the device error.
        InputInfo.verifyDevice(client, raw.id);
        throw new ErrorException("This request is not yet implemented", ErrorCode.BadImplementation);
    }
}
