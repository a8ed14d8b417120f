/*
 * Base class for XInput request handlers that ties each request to the XInput extension name,
 * answers unsupported requests with the core BadRequest error, and gives subclasses the server's
 * XInput extension and a mapping from XI2 device uses to version-1 uses.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.XInputExtension;
import com.meldavex.rx.xserver.extensions.xinput.protocol.DeviceUse;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XI2DeviceUse;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

/**
 * Represents an X Request for the XInput Extension.
 */
public abstract class XInputExtensionRequest<E extends RawExtensionRequest<XInputOpCode>> extends ExtensionRequest<XInputOpCode, E> {
    /**
     * Request specific constructor for XInput Requests.
     *
     * @param client     the client sending the request.
     * @param rawRequest the raw request sent by the client.
     */
    public XInputExtensionRequest(Client client, @NotNull E rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public String getExtensionName() {
        return ExtensionDefinition.XInput.name;
    }

    @NotNull
    @Override
    protected ErrorCode getUnsupportedRequestError() {
        // Unsupported requests get the core BadRequest code rather than an XInput-specific error.
        return ErrorCode.BadRequest;
    }

    @NotNull
    protected XInputExtension getExtension() {
        // The extension is looked up on each call through the client's server, and the assert
        // checks for it only when JVM assertions are enabled.
        XInputExtension ext = client.getXserver().getExtensionManager().getXInputExtension();
        assert ext != null;
        return ext;
    }

    /**
     * Only master pointers and master keyboards keep a core role; every other XI2 use becomes
     * IsXExtensionDevice.
     */
    protected static DeviceUse getV1Use(XI2DeviceUse use) {
        switch (use) {
            case MasterPointer:
                return DeviceUse.IsXPointer;
            case MasterKeyboard:
                return DeviceUse.IsXKeyboard;
            default:
                return DeviceUse.IsXExtensionDevice;
        }
    }
}
