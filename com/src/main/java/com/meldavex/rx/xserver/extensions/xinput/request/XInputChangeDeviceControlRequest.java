/*
 * Validates a ChangeDeviceControl request that targets device resolution. It checks, in order,
 * that the device exists, that the control type is resolution, that the device has valuators, and
 * that the requested valuator range fits within the device's axes. Every request that passes all
 * these checks still ends with a BadImplementation error.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputChangeDeviceControlRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

public class XInputChangeDeviceControlRequest extends ExtensionRequest<XInputOpCode, RawXInputChangeDeviceControlRequest> {

    /**
     * The only control type this request accepts; any other value is a BadValue carrying that
     * type.
     */
    public static final int DEVICE_RESOLUTION = 1;


    public XInputChangeDeviceControlRequest(Client client, @NotNull RawXInputChangeDeviceControlRequest rr) {
        super(client, rr);
    }

    @Override
    public void runRequest() throws ErrorException {

        DeviceInt dev = InputInfo.verifyDevice(client, raw.id);
        if (raw.controlType != DEVICE_RESOLUTION) {
            throw new ErrorException("control type invalid", ErrorCode.BadValue, raw.controlType);
        }
        // Checked before the range test, which reads the valuator's axis count.
        if (!dev.hasValuator()) {
            throw new ErrorException("device has no valuators", ErrorCode.BadMatch, raw.id);
        }
        // The range may end exactly at the axis count. Example: firstValuator 1 plus nvaluators 3
        // gives 4, which is rejected on a device with 3 axes but accepted with 4.
        if (raw.control.firstValuator + raw.control.nvaluators > dev.getValuator().getNumAxes()) {
            throw new ErrorException("too many valuators", ErrorCode.BadValue, raw.control.nvaluators);
        }

        // Changing the resolution is not supported
        throw new ErrorException("Not implemented", ErrorCode.BadImplementation);
    }
}
