package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputDeleteDevicePropertyRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

/**
 * Handles DeleteDeviceProperty; the shared deletion logic lives in DeletePropertyExtensionRequest,
 * and this class only passes along the device id and property from the raw request.
 */
public class XInputDeleteDevicePropertyRequest extends DeletePropertyExtensionRequest<XInputOpCode, RawXInputDeleteDevicePropertyRequest> {
    /**
     * Request specific constructor for XInputDeleteDevicePropertyRequests.
     */
    public XInputDeleteDevicePropertyRequest(Client client, @NotNull RawXInputDeleteDevicePropertyRequest rawRequest) {
        super(client, rawRequest);
    }

    /**
     * Runs the logic for XInputDeleteDevicePropertyRequest.
     *
     * @throws com.meldavex.rx.xserver.dix.xerror.ErrorException if an error occurs while running the request.
     */
    @Override
    public void runRequest() throws ErrorException {
        // Any failure in the lookup or deletion reaches the caller as ErrorException.
        deleteDeviceProperty(raw.deviceId, raw.propertyID);
    }
}
