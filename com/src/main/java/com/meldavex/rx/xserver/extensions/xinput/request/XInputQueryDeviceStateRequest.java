/*
 * Checks an XInput QueryDeviceState request without answering it. The device id is verified, a
 * device without buttons gets BadMatch, and every other device gets BadImplementation, so
 * runRequest always ends in an ErrorException and sends no reply.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputQueryDeviceStateRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

public class XInputQueryDeviceStateRequest extends ExtensionRequest<XInputOpCode, RawXInputQueryDeviceStateRequest> {

    public XInputQueryDeviceStateRequest(Client client, @NotNull RawXInputQueryDeviceStateRequest rr) {
        super(client, rr);
    }

    @Override
    public void runRequest() throws ErrorException {
        final DeviceInt dev = InputInfo.verifyDevice(client, raw.id);
        // This BadMatch error carries 0 as its value rather than the device id.
        if( !dev.hasButton()) throw new ErrorException("button of device does not exist", ErrorCode.BadMatch,0);
        throw new ErrorException("This request is not yet implemented", ErrorCode.BadImplementation);
    }
}
