/*
 * Handles the XInput SetDeviceButtonMapping request. After verifying the device, it rejects
 * devices without buttons with XI_BadDevice and maps of the wrong length with BadValue. It then
 * asks the button class to install the new map and replies with the resulting MappingStatus
 * ordinal as a byte.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputSetDeviceButtonMappingReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputSetDeviceButtonMappingRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.device.deviceclass.ButtonClass;
import com.meldavex.rx.xserver.dix.structures.MappingStatus;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

public class XInputSetDeviceButtonMappingRequest extends ExtensionRequest<XInputOpCode, RawXInputSetDeviceButtonMappingRequest> {

    public XInputSetDeviceButtonMappingRequest(Client client, @NotNull RawXInputSetDeviceButtonMappingRequest rr) {
        super(client, rr);
    }

    @Override
    public void runRequest() throws ErrorException {
        final DeviceInt dev = InputInfo.verifyDevice(client,raw.id);
        if( !dev.hasButton()) {
           throw new ErrorException("Device doesn't have buttons.", ErrorCode.XI_BadDevice, raw.id);

        }
        final ButtonClass button = dev.getButton();
        int[] currentMap = button.getLogicalMap();
        // The new map must have exactly as many entries as the current logical map. For example,
        // on a 5-button device a request with maplen 3 fails with BadValue carrying 3.
        if( raw.maplen != currentMap.length) {
            throw new ErrorException("button map wrong length", ErrorCode.BadValue, raw.maplen);
        }

        // A false result from didSetMap is reported as Busy in the reply rather than thrown as an
        // error, so the client gets a reply either way.
        MappingStatus status = button.didSetMap(raw.map) ? MappingStatus.Success : MappingStatus.Busy;

        RawXInputSetDeviceButtonMappingReply reply = new RawXInputSetDeviceButtonMappingReply(client.getClientIndex(), sequenceNumber, (byte) status.ordinal());
        sendReply(reply);
    }
}
