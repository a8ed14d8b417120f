/*
 * Handles the XInput SetDeviceMode request by checking the device, the requested mode and the grab
 * state before it changes the valuator reporting mode. The checks run in order: the device must
 * resolve, it must have valuators, raw.mode must map to a ValuatorReportingMode, and the valuator
 * must support that mode. A failed check throws an ErrorException before any state changes. If the
 * checks pass, a grab held by another client leaves the mode alone and yields status 1; otherwise
 * the mode is set and status 0 is sent back in the reply.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputSetDeviceModeReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputSetDeviceModeRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.device.deviceclass.ValuatorReportingMode;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.Enumerations;

import org.jetbrains.annotations.NotNull;

public class XInputSetDeviceModeRequest extends ExtensionRequest<XInputOpCode, RawXInputSetDeviceModeRequest> {

    public XInputSetDeviceModeRequest (Client client, @NotNull RawXInputSetDeviceModeRequest rr) {
        super (client, rr);
    }


    @Override
    public void runRequest() throws ErrorException {
        DeviceInt dev = InputInfo.verifyDevice(client, raw.id);

        // A device without valuators has no mode to change, so this check comes before the mode is
        // parsed and before getValuator is called.
        if (!dev.hasValuator()) {
            throw new ErrorException("device has no valuators", ErrorCode.BadMatch);
        }

        // A null result means raw.mode matched no known reporting mode, so it is reported as
        // XI_BadMode carrying the raw value.
        ValuatorReportingMode mode = Enumerations.verifyEnum(ValuatorReportingMode.class, raw.mode);
        if (mode == null) {
            throw new ErrorException("Invalid motion data mode", ErrorCode.XI_BadMode, raw.mode);
        }

        if (!dev.getValuator().isModeSupported(mode)) {
            throw new ErrorException("Device does not support valuator mode: "+ mode, ErrorCode.BadMatch);
        }

        // status 1: device is grabbed by another client, mode left unchanged
        byte status;
        if (dev.isGrabbedByClientOtherThan(client)) {
            status = 1;
        } else {
            status = 0;
            dev.getValuator().setMode(mode);
        }

        // The reply carries the client index and this request's sequence number, and the status is
        // its only payload.
        RawXInputSetDeviceModeReply reply = new RawXInputSetDeviceModeReply(client.getClientIndex(), sequenceNumber, status);
        sendReply(reply);
    }
}
