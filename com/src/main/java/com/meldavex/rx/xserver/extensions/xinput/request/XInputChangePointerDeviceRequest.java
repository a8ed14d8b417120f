/*
 * Answers an XInput pointer-change request with a status only. It verifies the device and requires
 * valuators with at least two axes, with `xaxis` and `yaxis` both below the axis count. It then
 * checks grabs and freezes on both that device and the server's core pointer from `InputInfo`. The
 * resulting status is sent in a reply; this code does not change which device is the pointer.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputChangePointerDeviceReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputChangePointerDeviceRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.device.PointerDevice;
import com.meldavex.rx.xserver.dix.device.deviceclass.ValuatorClass;
import com.meldavex.rx.xserver.dix.grab.GrabReplyStatus;
import com.meldavex.rx.xserver.dix.structures.Grab;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

public class XInputChangePointerDeviceRequest extends ExtensionRequest<XInputOpCode, RawXInputChangePointerDeviceRequest> {

    public XInputChangePointerDeviceRequest(Client client, @NotNull RawXInputChangePointerDeviceRequest rr) {
        super(client, rr);
    }

    @Override
    public void runRequest() throws ErrorException {
        InputInfo info = client.getXserver().getGlobals().getInputInfo();

        DeviceInt dev = InputInfo.verifyDevice(client, raw.id);

        if (!dev.hasValuator()) {
            throw new ErrorException("pointer device has no valuators", ErrorCode.BadMatch, 0);
        }

        ValuatorClass v = dev.getValuator();

        int numAxes = v.getNumAxes();
        // Example: with 3 axes, `xaxis` 2 passes, while `yaxis` 3 fails with `BadMatch` carrying
        // 3; a device with 1 axis fails here first, carrying 1.
        if (numAxes < 2) {
            throw new ErrorException("bad number of axes", ErrorCode.BadMatch, numAxes);
        }

        if (this.raw.xaxis >= numAxes) {
            throw new ErrorException("too many axes", ErrorCode.BadMatch, this.raw.xaxis);
        }

        if (this.raw.yaxis >= numAxes) {
            throw new ErrorException("too many axes", ErrorCode.BadMatch, this.raw.yaxis);
        }

        PointerDevice ptr = info.getPointer();
        Grab devGrab = dev.getGrab();
        // `kbdGrab` holds the grab of the core pointer `ptr`.
        Grab kbdGrab = ptr.getGrab();

        int status;
        // Another client's grab on either device wins over a freeze and gives `AlreadyGrabbed`;
        // only without such grabs is a freeze by another client's grab checked.
        if ((devGrab != null && !client.hasSameClientIndex(devGrab))
                || (kbdGrab != null && !client.hasSameClientIndex(kbdGrab))) {
            status = GrabReplyStatus.AlreadyGrabbed.ordinal();
        } else if ((dev.isFrozen() && dev.hasOtherGrab() && !client.hasSameClientIndex((dev.getOther())))
                || (ptr.isFrozen() && ptr.hasOtherGrab() && !client.hasSameClientIndex(ptr.getOther()))) {
            status = GrabReplyStatus.GrabFrozen.ordinal();
        } else {
            status = 0;
        }

        // The status is the ordinal of `GrabReplyStatus`, or 0 when neither check fired, and the
        // reply carries the client index and this request's sequence number.
        RawXInputChangePointerDeviceReply reply = new RawXInputChangePointerDeviceReply(client.getClientIndex(), sequenceNumber, status);

        sendReply(reply);
    }
}
