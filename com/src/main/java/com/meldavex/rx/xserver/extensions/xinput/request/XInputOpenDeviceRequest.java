/*
 * Handles the XInput OpenDevice request. It looks up the device by id and refuses unknown ids and
 * core devices with XI_BadDevice. It then enables the device in the shared input info and replies
 * with the ids of its input classes, as built by XInputListInputDevicesRequest.getDeviceInfo.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawINPUTCLASSINFO;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputOpenDeviceReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputOpenDeviceRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

public class XInputOpenDeviceRequest extends ExtensionRequest<XInputOpCode, RawXInputOpenDeviceRequest> {

    public XInputOpenDeviceRequest(Client client, @NotNull RawXInputOpenDeviceRequest rr) {
        super(client, rr);
    }

    @Override
    public void runRequest() throws ErrorException {
        final InputInfo info = client.getXserver().getGlobals().getInputInfo();

        final DeviceInt dev = info.findDevice(raw.id);
        if( dev == null) throw new ErrorException("Unknown device ID", ErrorCode.XI_BadDevice,raw.id);
        if( info.isCoreDevice(raw.id)) {
            throw new ErrorException("Opening core input devices is not allowed",ErrorCode.XI_BadDevice, raw.id);
        }

        // Enabling happens only after both checks pass, so a rejected request leaves the device
        // state unchanged.
        info.enableDevice(dev);

        final XInputListInputDevicesRequest.ReplyDeviceInfo deviceInfo = XInputListInputDevicesRequest.getDeviceInfo(dev);

        // pad the class list so that the reply size is a multiple of 4 bytes
        int infoSize = deviceInfo.inputInfos.size();;
        while( (32+2*infoSize)/4*4 != (32+2*infoSize)) ++infoSize;
        // The loop above rounds infoSize up to an even count. With 3 classes, 32+6=38 is not a
        // multiple of 4, so infoSize becomes 4 and 32+8=40. Slots past the real classes hold (0,0)
        // entries.
        final RawINPUTCLASSINFO[] infoList = new RawINPUTCLASSINFO[infoSize];
        for (int i = 0; i < infoSize; ++i) {
            infoList[i] = i<deviceInfo.inputInfos.size() ? new RawINPUTCLASSINFO(deviceInfo.inputInfos.get(i).id, 0) : new RawINPUTCLASSINFO(0,0);
        }
        // The reply's count is the unpadded number of classes, not infoList.length.
        RawXInputOpenDeviceReply reply = new RawXInputOpenDeviceReply(client.getClientIndex(),sequenceNumber,deviceInfo.inputInfos.size(),infoList);

        sendReply(reply);

    }
}
