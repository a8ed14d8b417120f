/*
 * Answers an XInput2 client-pointer query by replying with a pointer device's integer ID. The
 * requested window, which may be None, is validated first. Enabled devices are then listed ahead
 * of disabled ones, and the first device whose use is a pointer wins. If no device is a pointer,
 * the request raises an error and no reply is sent.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWindowNone;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInput2GetClientPointerReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2GetClientPointerRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOWEnum;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class XInput2GetClientPointerRequest extends GetPropertyExtensionRequest<XInputOpCode, RawXInput2GetClientPointerRequest> {
    private final WINDOWEnum<RawWindowNone> winID;

    public XInput2GetClientPointerRequest(Client client, @NotNull RawXInput2GetClientPointerRequest rr) {
        super(client, rr);
        this.winID = new WINDOWEnum<>(this, rr.window, RawWindowNone.class);
    }

    @Override
    public void runRequest() throws ErrorException
    {
        // Validation runs before the device search, so a bad window ID raises its error even when
        // a pointer would be found.
        this.winID.validate();

        InputInfo inputInfo = client.getXserver().getGlobals().getInputInfo();
        List<DeviceInt> allDevices = new ArrayList<>();

        allDevices.addAll(inputInfo.getOnDevices());
        allDevices.addAll(inputInfo.getOffDevices());

        // -1 is the not-found sentinel that the check after the loop tests for.
        int pointerDeviceId = -1;
        for (DeviceInt dev : allDevices)
        {
            // The break keeps the earliest match, so an enabled pointer is reported over a
            // disabled one whenever both exist.
            if(dev.getUse().isPointer())
            {
                pointerDeviceId = dev.getIntegerID();
                break;
            }
        }

        if(pointerDeviceId == -1)
        {
            throw new ErrorException("Unable to find pointer device.", ErrorCode.BadOutput);
        }

        RawXInput2GetClientPointerReply reply = new RawXInput2GetClientPointerReply(this.getClientIndex(), this.sequenceNumber, 1, pointerDeviceId);
        this.sendReply(reply);
    }
}
