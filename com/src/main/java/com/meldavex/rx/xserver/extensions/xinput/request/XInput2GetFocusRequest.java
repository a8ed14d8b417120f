/*
 * Replies to an XInput2 get-focus query for one device. The device ID is verified as an XI2 device
 * for this client, and an invalid ID raises an error from the verifier before any reply is built.
 * Otherwise the device's focus class is read, and the ordinal of its focus specification is sent
 * back as the reply's window value.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInput2GetFocusReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2GetFocusRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.device.deviceclass.FocusClass;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

public class XInput2GetFocusRequest extends ExtensionRequest<XInputOpCode, RawXInput2GetFocusRequest>
{
    public XInput2GetFocusRequest(Client client, @NotNull RawXInput2GetFocusRequest rr)
    {
        super(client, rr);
    }

    @Override
    public void runRequest() throws ErrorException
    {
        DeviceInt dev = InputInfo.verifyXIv2Device(client, raw.deviceID);
        FocusClass focus = dev.getFocus();
        // The ordinal of the focus spec goes into the window field as is, so whatever number that
        // spec holds reaches the client unchanged.
        RawXInput2GetFocusReply reply = new RawXInput2GetFocusReply(client.getClientIndex(), sequenceNumber, new RawWINDOW(focus.getFocusSpec().getOrdinal()));
        this.sendReply(reply);
    }
}
